/*
 * Builds in-memory sample lists for the cooking, news, six-pack and gym models without any network
 * or storage access. Each static method creates a new ArrayList of eight items with ids 0 through
 * 7, and every item within one list carries the same fixed title and description, so the entries
 * differ only by id. Every call returns a separate list, so callers can modify the result without
 * affecting later calls.
 */
package ir.obleren.app.generator;

import android.content.Context;

import ir.obleren.net.model.Cooking;
import ir.obleren.net.model.Gym;
import ir.obleren.net.model.News;
import ir.obleren.net.model.SixPack;

import java.util.ArrayList;
import java.util.List;

public class DataFakeGenerator {



    public static List<Cooking> cookings(Context context) {
        List<Cooking> cookingList = new ArrayList<>();
        // The loop bound fixes the list size at eight, and each id is the loop index.
        for (int i = 0; i < 8; i++) {
            Cooking cooking = new Cooking();
            cooking.setId(i);
            cooking.setTitle(" آموزش درست کردن سالاد کلم و هویج ");
            cooking.setDescription("سالاد کلم طرز تهیه سالاد کلم و هویج آموزش سالادِ کلم و ذرت آموزش سالاد کلم با سس مایونز طرز تهیه سالاد کلم با انار آموزش سالادِ کلم و کشمش سالاد کَلم با مرغ معمولا مردم علاقه دارند تا در کنار غذایشان از انواع سالاد ها استفاده کنند .یکی از محبوب ترین سالاد های سالادِ کلم می باشد که با مخلفات متفاوت درست می شود و کاملا بستگی به سلیقه افراد دارد .در این مطلب قصد داریم طرز تهیه این سالاد خوشمزه با یک روش خوب و متفاوت را به شما آموزش دهیم. با ما همراه باشید.");
            // Every cooking entry gets the same fixed date string.
            cooking.setDate("۳۰/۰۸/۱۳۹۷");
            cookingList.add(cooking);
        }
        return cookingList;
    }

    public static List<News> newsList(Context context) {
        List<News> newsList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            News news = new News();
            news.setId(i);
            news.setTitle(" کاوه رستمی وارد پروژه بزرگ تناسب اندام شد ");
            // The description is joined from several literals, and the \n sequences put line
            // breaks inside the text.
            news.setDescription("به گزارش خبرگذاری های معتبر دنیا از جمله رویترز و بی بی سی،" +
                    " کاوه رستمیn" +
                    "برنامه نویس نامی اندروید و پی اچ پی به پروژه بزرگ تانسب اندام پیوست! این خبر\n" +
                    "تقریبا نصف دنیا رو شوکه کرده! وی با توافق ۲ میلیون دلاری در سال رکورد گرونترین\n" +
                    "نقل و انتقالات زمستانی را شکست! بهرام یزدانی به خبرنگاران ما ابراز امیدواری کرده\n" +
                    "است که پیوستن کاوه به این تیم،پروزه ظرف چند روز آینده به باکلاس ترین شکل ممکن\n" +
                    "آماده انتشار قرار خواهد گرفت!");
            news.setDate("۱۳۹۷/۰۸/۳۰");
            newsList.add(news);
        }
        return newsList;
    }



    public static List<SixPack> sixPacks(Context context) {
        List<SixPack> sixPacks = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            SixPack sixPack = new SixPack();
            sixPack.setId(i);
            sixPack.setTitle(" حرکات ست اول! ");
            sixPack.setDescription(" این ۲ حرکت رو بدون استراحت بزنید و سپس به ست بعد بروید!");
            // All eight six-pack entries share one video URL.
            sixPack.setVideo_url("http://203.0.113.3:8888/fitness/uploads/video1.MP4");
            sixPacks.add(sixPack);
        }
        return sixPacks;
    }

    public static List<Gym> gymList(Context context) {

        List<Gym> gyms = new ArrayList<>();

        // Gym items get only id, title and description; no date or video field is set here.
        for (int i = 0; i < 8; i++) {
            Gym gym = new Gym();
            gym.setId(i);
            gym.setTitle(" جلو بازه هالتر ");
            gym.setDescription("آموزش کامل پرس سینه");
            gyms.add(gym);
        }
        return gyms;
    }
}
