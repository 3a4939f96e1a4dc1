package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

/**
 * The buy tab.
 */
public class BuyFragment extends BaseFragment {

    @Inject
    KioskRepository kioskRepository;

    @Inject
    AppResources appResources;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(requireActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy, container, false);
    }
}
