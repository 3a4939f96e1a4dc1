/*
 * Shows the e-mail and password form and hands its button to observeLogin, which binds it to a
 * StandardLoginFragmentViewModel kept per fragment. A tap hides the last error, shows the host's
 * spinner and starts the login. The model's refusal puts its text in the error view and hides the
 * spinner, and its loggedIn hands over to the host, which ends the screen. The entered values
 * reach User only through the lambda given as saveCredentials, which AuthenticateManager.login
 * receives and calls when it chooses.
 */
package com.velrotor.reader.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.LoginBuyActivity

/**
 * The login tab: e-mail and password.
 */
class StandardLoginFragment : BaseFragment() {

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(requireActivity().application).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        val email = view.findViewById<EditText>(R.id.login_email)
        val password = view.findViewById<EditText>(R.id.login_password)
        observeLogin(this, view.findViewById(R.id.login_button), view.findViewById(R.id.login_error)) {
            // The fields are read when the lambda runs, not when it is built; only the e-mail is
            // trimmed, so its outer spaces go while any in the password are kept.
            User.setCredentials(email.text.toString().trim(), password.text.toString())
        }
        return view
    }

    companion object {
        /** A tap on the button tries what [saveCredentials] saves; the tab shows the refusal or the login ends. */
        fun observeLogin(fragment: BaseFragment, button: Button, error: TextView, saveCredentials: () -> Unit) {
            // The host must be a LoginBuyActivity, since the cast fails for any other activity.
            val activity = fragment.requireActivity() as LoginBuyActivity
            val viewModel = ViewModelProvider(fragment, fragment.viewModelFactory).get(StandardLoginFragmentViewModel::class.java)
            viewModel.loggedIn.observe(fragment) { activity.loggedIn() }
            viewModel.refusal.observe(fragment) {
                error.text = it
                error.visibility = View.VISIBLE
                activity.setSpinnerState(false)
            }
            button.setOnClickListener {
                error.visibility = View.GONE
                activity.setSpinnerState(true)
                viewModel.login(activity.provisional, saveCredentials)
            }
        }
    }
}
