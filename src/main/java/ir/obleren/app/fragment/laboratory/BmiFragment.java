/*
 * Runs a body mass index calculator screen: it fills age, height and weight from the saved
 * preference model, lets the user pick a gender, and on the save button computes the index, a text
 * label, a gauge reading and an ideal weight. Each result is written back to shared preferences
 * and added as a row to the SQLite history through BmiDatabaseOpenHelper. onCreateView sets up
 * views, preferences and the weekday before any click. On a click, displayBMI must run before
 * insertData, and the ideal weight must be set before saveInformation and insertData, because they
 * read the fields those steps fill.
 */
package ir.obleren.app.fragment.laboratory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.anastr.speedviewlib.SpeedView;
import com.github.anastr.speedviewlib.Speedometer;

import ir.obleren.R;
import ir.obleren.app.utils.HelperShamsi;
import ir.obleren.net.model.BMIdatabaseModel;
import ir.obleren.net.model.BMIsharedprefModel;
import ir.obleren.storage.preference.BMisharedprefManager;
import ir.obleren.storage.sqlite.database.BmiDatabaseOpenHelper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BmiFragment extends Fragment {
    /**
     * Root of the inflated layout; bmiRangeShow looks the gauge up from it on every calculation.
     */
    private View view;
    private EditText et_bmiactivity_age, et_weight, et_height;
    private ImageView iv_male, iv_famale, iv_toolbar_info;
    private TextView result_bmi_number, tv_bmiactivity_information, tv_bmiactivity_idealWeight;
    private Button btn_save;
    private BMisharedprefManager bmiPrefManager;
    private BMIsharedprefModel bmiModel;
    private HelperShamsi helperShamsi;
    private String weightStr, heightStr;
    /**
     * BMI after rounding through nFormate, shared by the label, the gauge and the saved preference
     * model.
     */
    private float bmiF;
    /**
     * One-decimal text of the BMI, set by displayBMI and stored by insertData.
     */
    private String bmiShow;
    /**
     * Height in whole centimetres minus 100, then minus 2 or 8 by gender; both stores read it
     * after the click branch sets it.
     */
    private int intIdealWeight;
    private SpeedView speedView;

    //database variable
    private BmiDatabaseOpenHelper databaseOpenHelper;

    //time declare
    private Calendar calendar;
    private String date;

    private SimpleDateFormat simpleDateFormat;
    private int dayOfWeek;

    /**
     * Persian weekday name, fixed once by dayOfWeek when the view is created and not refreshed on
     * each click.
     */
    private String weekDay;
/**
 * Parsed from the age field on each valid click and stored in both the preferences and the history
 * row.
 */
private int age;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_bmi, container, false);
        // Views must be found before sharedPrefManager fills them and before calculateSaveClicked
        // attaches its listener.
        initView();

        sharedPrefManager();
        dayOfWeek();
        helperShamsi = new HelperShamsi();

        calculateSaveClicked();

        return view;
    }


    public void calculateSaveClicked() {
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightStr = et_weight.getText().toString();
                heightStr = et_height.getText().toString();

                // Age, height and weight are checked in that order, and only the first empty one
                // gets an error, so nothing is computed or saved until all three are filled.
                if (TextUtils.isEmpty(et_bmiactivity_age.getText().toString())) {
                    et_bmiactivity_age.setError("سن خود را وارد کنید");
                } else if (TextUtils.isEmpty(heightStr)) {
                    et_height.setError("قد خود را وارد کنید");
                } else if (TextUtils.isEmpty(weightStr)) {
                    et_weight.setError("وزن خود را وارد کنید");
                } else {
                    //if information not empty
                    age=Integer.parseInt(et_bmiactivity_age.getText().toString());
                    float weight = Float.parseFloat(weightStr);
                    // Centimetres become metres, e.g. "170" gives 1.7.
                    float height = Float.parseFloat(nFormate(Float.parseFloat(heightStr) / 100));
                    // With weight 70 and height 1.7, 70 / 2.89 is about 24.2214; nFormate keeps at
                    // most 10 fraction digits and the text is parsed back to a float.
                    bmiF = Float.parseFloat(nFormate(weight / (height * height)));
                    displayBMI(bmiF);
                    // The whole centimetres over 100, e.g. "170" gives 70, so the ideal weight is
                    // 68 for males and 62 otherwise.
                    int heightOver100 = (int) Float.parseFloat(heightStr) - 100;

                    tv_bmiactivity_information.setText("وزن ایده آل برای بدن شما به صورت هوشمند طبق اطلاعات بدن شما مشخص می شود! اما این به این معنی نیست که حتما باید وزن شما طبق وزنی که برنامه برای شما مشخص کرده است باشد ولی بهتر است حداقل به این وزن نزدیک باشد! شما همچنین می توانید همین وزن ایده آل را وزن هدف خود قرار دهید!");
                    bmiRangeShow();

                    // Saves the model before the ideal weight is known; saveInformation below
                    // saves again with the new values.
                    bmiPrefManager.saveBmi(bmiModel);
                    if (bmiModel.isMale()) {
                        intIdealWeight = heightOver100 - 2;


                        tv_bmiactivity_idealWeight.setText("وزن ایده آل برای شما حدود " + intIdealWeight + " می باشد ");
                    } else {


                        intIdealWeight = heightOver100 - 8;


                        tv_bmiactivity_idealWeight.setText("وزن ایده آل برای شما حدود " + intIdealWeight + " می باشد ");
                    }

                    // Must follow the gender branch because it stores intIdealWeight.
                    saveInformation();

                    // A new helper is made on each click, and insertData needs it set first.
                    databaseOpenHelper = new BmiDatabaseOpenHelper(getActivity());
                    insertData();

                }
            }


        });

    }

    /**
     * Builds one history row from the raw input strings, the one-decimal BMI text and the weekday
     * joined with the Shamsi date text.
     */
    private void insertData() {
        BMIdatabaseModel model = new BMIdatabaseModel();
        model.setWeight(weightStr);
        model.setHeight(heightStr);
        model.setBmi(bmiShow);
        model.setIdealweight(intIdealWeight);
        model.setAge(age);
        model.setWeekOfDay(weekDay + " " + HelperShamsi.shamsiWithFormat(HelperShamsi.shamsi()));

        databaseOpenHelper.addData(model);
    }

    /**
     * Copies the parsed numbers into the preference model so the next sharedPrefManager call can
     * refill the fields.
     */
    private void saveInformation() {
        bmiModel.setBmi(bmiF);
        bmiModel.setIdealWeight(intIdealWeight);
        bmiModel.setHeight(Float.parseFloat(heightStr));
        bmiModel.setWeight(Float.parseFloat(weightStr));
        bmiModel.setAge(age);
        bmiModel.setMale(bmiModel.isMale());
        bmiPrefManager.saveBmi(bmiModel);

    }

    /**
     * Points the top-mode gauge at the BMI, e.g. 24.2.
     */
    private void bmiRangeShow() {
        speedView = view.findViewById(R.id.speedView);
        speedView.setSpeedometerMode(Speedometer.Mode.TOP);
        speedView.speedTo(bmiF);
        speedView.isWithTremble();
    }

    private void displayBMI(float bmi) {
        String bmiLabel = "";
        // Bands are checked from low to high, and each upper bound is inclusive, so 24.2 falls in
        // the band above 18.5 and up to 25.
        if (Float.compare(bmi, 15) <= 0) {
            bmiLabel = "شما بیش از حد لاغر هستید و این خطرناک است!";
        } else if (Float.compare(bmi, 16) > 0 && Float.compare(bmi, 18.5f) <= 0) {
            bmiLabel = "شما لاغر هستید";
        } else if (Float.compare(bmi, 18.5f) > 0 && Float.compare(bmi, 25) <= 0) {
            bmiLabel = "شاخص توده بدنی شما خوب است!!";
        } else if (Float.compare(bmi, 25) > 0 && Float.compare(bmi, 30) <= 0) {
            bmiLabel = "شما اضافه وزن دارید!";
        } else if (Float.compare(bmi, 30) > 0 && Float.compare(bmi, 35) <= 0) {
            bmiLabel = "شما چاق هستید!!";
        } else if (Float.compare(bmi, 35) > 0 && Float.compare(bmi, 50) <= 0) {
            bmiLabel = "شما بیش از حد چاق هستید!این برای سلامتی شما به شدت مضر است!";
        }


        result_bmi_number.setText(bmiLabel);
        // For 24.2214 this gives "24.2", using the default locale.
        bmiShow = String.format("%.1f", bmi);

    }


    /**
     * Locale.ENGLISH gives Latin digits and a dot as the decimal separator, which Float.parseFloat
     * needs when callers parse the result; 1.7 stays "1.7", and longer fractions are rounded to 10
     * digits.
     */
    public static String nFormate(double x) {

        final NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(10);
        return numberFormat.format(x);

    }

    private void dayOfWeek() {
        calendar = Calendar.getInstance();
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        date = simpleDateFormat.format(calendar.getTime());
        weekDay = "";
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value maps to
        // its Persian name below.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        if (Calendar.MONDAY == dayOfWeek) {
            weekDay = "دوشنبه";
        } else if (Calendar.TUESDAY == dayOfWeek) {
            weekDay = "سه شنبه";
        } else if (Calendar.WEDNESDAY == dayOfWeek) {
            weekDay = "چهار شنبه";
        } else if (Calendar.THURSDAY == dayOfWeek) {
            weekDay = "پنج شنبه";
        } else if (Calendar.FRIDAY == dayOfWeek) {
            weekDay = "جمعه";
        } else if (Calendar.SATURDAY == dayOfWeek) {
            weekDay = "شنبه";
        } else if (Calendar.SUNDAY == dayOfWeek) {
            weekDay = "یک شنبه";
        }
    }

    private void sharedPrefManager() {
        bmiPrefManager = new BMisharedprefManager(getActivity());
        // Loads the last saved values, where a zero means nothing was stored.
        bmiModel = bmiPrefManager.getbmipref();

        et_height.setText(bmiModel.getHeight() + "");
        et_weight.setText(bmiModel.getWeight() + "");
        et_bmiactivity_age.setText(bmiModel.getAge() + "");
        // Height and weight are cleared together only when both are zero; if only one is zero,
        // both stay shown.
        if (bmiModel.getHeight() == 0 && bmiModel.getWeight() == 0) {
            et_height.setText("");
            et_weight.setText("");
        }
        if (bmiModel.getAge() == 0) {
            et_bmiactivity_age.setText("");
        }
        // The chosen gender gets the light icon and the other gets the dark one.
        if (bmiModel.isMale()) {
            iv_male.setImageResource(R.mipmap.ic_gender_male_light);
            iv_famale.setImageResource(R.mipmap.ic_gender_famale_dark);
        } else if (!bmiModel.isMale()) {
            iv_famale.setImageResource(R.mipmap.ic_gender_famale_light);
            iv_male.setImageResource(R.mipmap.ic_gender_male_dark);
        }
        iv_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A gender tap is saved to preferences at once, without the save button.
                bmiModel.setMale(true);
                iv_male.setImageResource(R.mipmap.ic_gender_male_light);
                iv_famale.setImageResource(R.mipmap.ic_gender_famale_dark);
                bmiPrefManager.saveBmi(bmiModel);
            }
        });
        iv_famale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bmiModel.setMale(false);
                iv_famale.setImageResource(R.mipmap.ic_gender_famale_light);
                iv_male.setImageResource(R.mipmap.ic_gender_male_dark);
                bmiPrefManager.saveBmi(bmiModel);
            }
        });

    }

    /**
     * Finds every view by id; the info icon is looked up but gets no listener here.
     */
    private void initView() {
        et_weight = view.findViewById(R.id.et_bmiactivity_userweight);
        et_height = view.findViewById(R.id.et_bmiactivity_userheight);
        et_bmiactivity_age = view.findViewById(R.id.et_bmiactivity_age);
        result_bmi_number = view.findViewById(R.id.result_bmi_number);
        tv_bmiactivity_idealWeight = view.findViewById(R.id.tv_bmiactivity_idealWeight);
        tv_bmiactivity_information = view.findViewById(R.id.tv_bmiactivity_information);
        iv_male = view.findViewById(R.id.iv_bmiactivity_male);
        iv_famale = view.findViewById(R.id.iv_bmiactivity_famle);
        iv_toolbar_info = view.findViewById(R.id.iv_bmiActivity_info);
        btn_save = view.findViewById(R.id.btn_bmiFragment_save);
    }

}
