/*
 * Opens a date picker preset from a yyyy-MM-dd string and reports the picked date back in the same
 * format. If the string is null or does not parse, the calendar stays at today.
 */
package com.norvetra.util.dateselect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择框: 以current(yyyy-MM-dd, 无法解析时用今天)为初始日期, 选定后回调 yyyy-MM-dd
 */
public class DateSelectUtil {

    public static void showDateDialog(Activity activity, String current, final OnDateSelectListener listener) {
        Calendar calendar = Calendar.getInstance();
        try {
            // parse(null) throws NullPointerException, which is why the second catch exists; parse
            // also accepts trailing text after a valid date and is lenient about out-of-range
            // fields.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(current));
        } catch (ParseException | NullPointerException e) {
            // 用今天
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Picker months are zero-based, hence the +1: month 2 becomes "03", and day 5 is
                // padded to "05".
                listener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public interface OnDateSelectListener {
        void onDateSelected(String date);
    }
}
