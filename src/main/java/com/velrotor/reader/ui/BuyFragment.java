/*
 * Asks the shared C1 connector for the app's in-app offers and turns each into a button once they
 * arrive. The listener is set before refreshInAppOffers is called, so the result has somewhere to
 * go. A failure is only logged and a cancel does nothing, leaving the tab as inflated. An
 * IllegalStateException from either call is logged, and the tab stays as inflated.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.model.product.C1ConnectorInAppOffer;
import com.prirovan.connector.sdk.model.product.C1ConnectorRefreshedInAppOffers;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.c1.CustomC1Connector;

import java.util.List;

/**
 * The buy tab: the app's in-app offers as the C1 SDK and the store know them; a tap buys one through the SDK.
 * While there are none (the app's connector has its billing features switched off), there is nothing to buy.
 */
public class BuyFragment extends BaseFragment {

    private static final String TAG = "BuyFragment";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(requireActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy, container, false);
        C1Connector connector = CustomC1Connector.Companion.getInstance();
        try {
            connector.setOnRefreshInAppOffersListener(new WebServiceCallback<C1ConnectorRefreshedInAppOffers>() {
                @Override
                public void onSuccess(ApiResponseStatus status, C1ConnectorRefreshedInAppOffers offers) {
                    // view.post runs the building of buttons on the thread that owns the view,
                    // whichever thread the callback comes on.
                    view.post(() -> showOffers(view, connector, offers.getInAppOffersResponse().getOffers()));
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFailure(Exception e) {
                    L.w(TAG, "No in-app offers: " + e.getMessage());
                }
            });
            connector.refreshInAppOffers();
        } catch (IllegalStateException e) {
            L.d(TAG, "Nothing to buy: " + e.getMessage());
        }
        return view;
    }

    private void showOffers(View view, C1Connector connector, List<C1ConnectorInAppOffer> offers) {
        LinearLayout products = view.findViewById(R.id.buy_products);
        // The empty text shows only for an empty list of offers; before any arrive it keeps the
        // visibility the layout gives it.
        view.findViewById(R.id.buy_empty_text).setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
        for (C1ConnectorInAppOffer offer : offers) {
            Button button = new Button(view.getContext());
            // Each label is the buy_offer string filled with the offer's cached title and price
            // string.
            button.setText(getAppResources().getString(R.string.buy_offer, offer.getCachedTitle(), offer.getCachedPriceString()));
            // The activity is looked up at the tap, and the purchase names the offer only by its
            // identifier.
            button.setOnClickListener(v -> connector.makePurchase(requireActivity(), offer.getIdentifier()));
            products.addView(button);
        }
    }
}
