/*
 * Shows a calendar date picker limited to a min and max date, and hands an accepted date to the
 * target KioskGridFragment. setDates supplies the bounds before the dialog is shown.
 * onSaveInstanceState stores the bounds and onCreateDialog reads them back, so they survive
 * recreation. onCreateDialog applies only the bounds that are set, while onDateSet needs both
 * present and rejects an out-of-range date with a toast.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import java.util.Calendar
import java.util.Date

class DatePickerDialogFragment : DialogFragment(), OnDateSetListener {

    var datePickerDialog: DatePickerDialog? = null
    var mMinDate: Date? = null
    var mMaxDate: Date? = null

    /**
     * Starts at the current date and time. onDateSet overwrites only year, month and day, so the
     * time of day kept here takes part in the bounds check.
     */
    private val calendar = Calendar.getInstance()
    private val minDateKey = "restore_min_date"
    private val maxDateKey = "restore_max_date"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current date as the default date in the picker
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog
        datePickerDialog = DatePickerDialog(requireContext(), OnDateSetListener { view, year, month, dayOfMonth -> onDateSet(view, year, month, dayOfMonth) }, year, month, day)

        if (savedInstanceState != null) {
            mMinDate = savedInstanceState.getSerializable(minDateKey) as Date
            mMaxDate = savedInstanceState.getSerializable(maxDateKey) as Date
        }

        if (mMinDate != null) {
            datePickerDialog!!.datePicker.minDate = mMinDate!!.time
        }
        if (mMaxDate != null) {
            datePickerDialog!!.datePicker.maxDate = mMaxDate!!.time
        }
        return datePickerDialog ?: throw NullPointerException("null cannot be cast to non-null type android.app.DatePickerDialog")
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(year, month, dayOfMonth)
        // Both bounds are inclusive and are compared in milliseconds against the chosen day at the
        // kept time of day.
        if (mMaxDate!!.time >= calendar.time.time && mMinDate!!.time <= calendar.time.time) {
            if (targetFragment is KioskGridFragment) {
                val kioskGridFragment = targetFragment as KioskGridFragment
                // A valid date is passed on only when the target's archive is enabled; otherwise
                // nothing happens and no toast is shown.
                if (kioskGridFragment.mArchiveEnable) {
                    kioskGridFragment.findProvisionalOnTheSelectedDate(calendar, true)
                    // Months are zero-based here as in the picker, so choosing March 5 stores
                    // month 2 in the target's calendar.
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
