/*
 * Shows the shared code-login layout with a voucher hint. The login button and error view are
 * handed to StandardLoginFragment.observeLogin. The lambda stores the trimmed voucher through
 * User.setVoucher; the login flow and the error display are driven by observeLogin.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.login.StandardLoginFragment

/**
 * The voucher tab: the voucher that worked is kept.
 */
class VoucherFragment : BaseFragment() {

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(requireActivity().application).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_code, container, false)
        val code = view.findViewById<EditText>(R.id.login_code)
        code.setHint(R.string.voucher)
        StandardLoginFragment.observeLogin(this, view.findViewById(R.id.login_button), view.findViewById(R.id.login_error)) {
            // Whitespace around the code is removed before storing, so a pasted code with trailing
            // spaces is kept without them.
            User.setVoucher(code.text.toString().trim())
        }
        return view
    }
}
