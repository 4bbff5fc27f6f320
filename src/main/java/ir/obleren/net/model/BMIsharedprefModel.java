/*
 * Carries the six values that BMisharedprefManager reads and writes as one object; each setter
 * stores its argument as given and each getter returns it unchanged.
 */
package ir.obleren.net.model;

/**
 * The last BMI input and result, kept by BMisharedprefManager. Zero means no value yet.
 */
public class BMIsharedprefModel {
    private float bmi;
    private int idealWeight;
    private float height;
    private float weight;
    private int age;
    /**
     * A freshly built object starts at false here, while BMisharedprefManager.getbmipref fills in
     * true when nothing has been saved.
     */
    private boolean male;

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public int getIdealWeight() {
        return idealWeight;
    }

    public void setIdealWeight(int idealWeight) {
        this.idealWeight = idealWeight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }
}
