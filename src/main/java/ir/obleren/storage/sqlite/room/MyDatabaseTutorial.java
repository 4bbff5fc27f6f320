/*
 * Room generates the subclass that builds the tables of the four entity classes and implements
 * each DAO getter; with exportSchema off, no schema file is written at build time.
 */
package ir.obleren.storage.sqlite.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import ir.obleren.net.model.Cooking;
import ir.obleren.net.model.Gym;
import ir.obleren.net.model.News;
import ir.obleren.net.model.SixPack;

/**
 * Offline copy of the tutorial lists: news, gym and six-pack videos, recipes.
 */
@Database(entities = {News.class, Gym.class, Cooking.class, SixPack.class}, version = 1, exportSchema = false)
public abstract class MyDatabaseTutorial extends RoomDatabase {

    public abstract DaoNews daoNews();

    public abstract DaoGym daoGym();

    public abstract DaoCooking daoCooking();

    public abstract DaoSixpack daoSixpack();
}
