/*
 * Lets the user pick a year between the years of a min and max date, and sends a date in that year
 * to the target KioskGridFragment. setDates or saved state must supply both bounds before
 * onCreateDialog, which reads their years through one shared calendar in a fixed time zone. The OK
 * handler reuses that calendar: after onCreateDialog it still holds the min date, which is how the
 * handler recognises the first year. onDateSet checks a full date against the bounds and forwards
 * it the same way the date picker fragment does.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class YearPickerDialogFragment : DialogFragment(), OnDateSetListener {

    var yearPickerDialog: AlertDialog? = null
    var mMinDate: Date? = null
    var mMaxDate: Date? = null

    private var calendar: Calendar = Calendar.getInstance()

    private val minDateKey = "restore_min_date"
    private val maxDateKey = "restore_max_date"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.archive_year_picker, null)
        val picker = view as NumberPicker

        if (savedInstanceState != null) {
            mMinDate = savedInstanceState.getSerializable(minDateKey) as Date
            mMaxDate = savedInstanceState.getSerializable(maxDateKey) as Date
        }

        // Years are read in this zone, so a bound near New Year can fall into a different year
        // than it would in the device's zone.
        calendar.timeZone = TimeZone.getTimeZone("Europe/Copenhagen")
        calendar.time = mMaxDate!!
        picker.maxValue = calendar[Calendar.YEAR]
        picker.value = calendar[Calendar.YEAR]

        // This leaves the calendar on the min date, and the OK handler compares against that year.
        calendar.time = mMinDate!!
        picker.minValue = calendar[Calendar.YEAR]

        val builder = AlertDialog.Builder(activity)
                .setTitle(R.string.choose_a_year)
                .setView(picker)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                    // The first year starts at the minimum date, other years on January 1st
                    if (picker.value == calendar[Calendar.YEAR]) {
                        calendar.time = mMinDate
                    } else {
                        // Example: with bounds 10 June 2015 and 1 March 2020, the picker runs 2015
                        // to 2020 and starts at 2020. Choosing 2015 sends 10 June 2015, while
                        // choosing 2017 sends 1 January 2017 at 00:00:00.
                        calendar[picker.value, 0, 1, 0, 0] = 0
                    }
                    val yearPickerFragment = targetFragment
                    if (yearPickerFragment is KioskGridFragment && yearPickerFragment.mArchiveEnable) {
                        // This dialog passes false where the date picker fragment passes true.
                        yearPickerFragment.findProvisionalOnTheSelectedDate(calendar, false)
                    }
                })
                .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

        yearPickerDialog = builder.create()

        return yearPickerDialog ?: throw NullPointerException("null cannot be cast to non-null type android.app.AlertDialog")
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Sets year, month and day while keeping the calendar's current time of day.
        calendar[year, month] = dayOfMonth
        if (mMaxDate!!.time >= calendar.time.time && mMinDate!!.time <= calendar.time.time) {
            if (targetFragment is KioskGridFragment) {
                val kioskGridFragment = targetFragment as KioskGridFragment
                if (kioskGridFragment.mArchiveEnable) {
                    kioskGridFragment.findProvisionalOnTheSelectedDate(calendar, true)
                    kioskGridFragment.mCalendar[year, month] = dayOfMonth
                }
            }
        } else {
            Toast.makeText(context, R.string.unable_to_pick_date, Toast.LENGTH_LONG).show()
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(minDateKey, mMinDate)
        outState.putSerializable(maxDateKey, mMaxDate)
    }

    fun setDates(minDate: Date, maxDate: Date) {
        this.mMinDate = minDate
        this.mMaxDate = maxDate
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
