/*
 * Plain holder for one saved BMI result: each setter stores its argument as given and each getter
 * returns it, with no checks or conversion. Weight, height and BMI stay as text, so parsing and
 * formatting belong to whoever fills or reads the object, while ideal weight and age are whole
 * numbers.
 */
package ir.obleren.net.model;

/**
 * One saved BMI result, a row of BmiDatabaseOpenHelper. id is the row id, set when read.
 */
public class BMIdatabaseModel {
    /**
     * Reads 0 until setId is called, because Java starts int fields at zero.
     */
    private int id;
    private String weight;
    private String height;
    private String bmi;
    private int idealweight;
    private int age;
    private String weekOfDay;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public int getIdealweight() {
        return idealweight;
    }

    public void setIdealweight(int idealweight) {
        this.idealweight = idealweight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getWeekOfDay() {
        return weekOfDay;
    }

    public void setWeekOfDay(String weekOfDay) {
        this.weekOfDay = weekOfDay;
    }
}
