package com.prirovan.connector.sdk.model.product;

import com.android.billingclient.api.SkuDetails;
import com.prirovan.connector.sdk.util.ModelPrinter;
import com.squareup.moshi.Json;

/**
 * Wraps a in-app offer, which combines the server-defined offer with Google Play product information
 * <p>
 * When retrieving the in-app offers from the server it's possible that the SkuDetails are not
 * filled in; the SDK must explicitly request the SkuDetails based on the offer identifiers.
 * <p>
 * To cache the offer lists, this class makes certain properties persistent
 * : identifier, cached price, cached description and cached price strings.
 */
public class C1ConnectorInAppOffer {

    /*
     * Contains the actual SkuDetails object from the Play Store. It is transient so that
     * it is left out of the serialization.
     */
    private transient SkuDetails storeProduct;

    /**
     * The JSON key is "offer_id", while the cached fields below use their Java names as keys.
     * Renaming any of them changes the persisted JSON, so the next comparison counts the list as
     * changed.
     */
    @Json(name = "offer_id")
    private String identifier;
    private String cachedTitle;
    private String cachedDescription;
    private Double cachedPrice;
    private String cachedCurrency;
    private String cachedPriceString;


    /*
     * ================
     *  Public methods.
     * ================
     */

    @Override
    public boolean equals(Object other) {
        // Only the identifier decides equality. The cached fields and the store product are
        // ignored.
        if (other != null && other instanceof C1ConnectorInAppOffer) {
            C1ConnectorInAppOffer otherOffer = (C1ConnectorInAppOffer) other;
            return identifier.equals(otherOffer.getIdentifier());
        } else {
            return false;
        }
    }

    public String getCachedCurrency() {
        return cachedCurrency;
    }

    public String getCachedDescription() {
        return cachedDescription;
    }

    public Double getCachedPrice() {
        return cachedPrice;
    }

    public String getCachedPriceString() {
        return cachedPriceString;
    }

    public String getCachedTitle() {
        return cachedTitle;
    }

    public String getIdentifier() {
        return identifier;
    }

    public SkuDetails getStoreProduct() {
        return storeProduct;
    }

    public void setCachedCurrency(String cachedCurrency) {
        this.cachedCurrency = cachedCurrency;
    }

    public void setCachedDescription(String cachedDescription) {
        this.cachedDescription = cachedDescription;
    }

    public void setCachedPrice(Double cachedPrice) {
        this.cachedPrice = cachedPrice;
    }

    public void setCachedPriceString(String cachedPriceString) {
        this.cachedPriceString = cachedPriceString;
    }

    public void setCachedTitle(String cachedTitle) {
        this.cachedTitle = cachedTitle;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Copies every store value into a persistent field, because storeProduct is transient and is
     * lost when the list is stored. The identifier is replaced by the store SKU.
     */
    public void setSkuDetailsInformation(SkuDetails skuDetails) {
        // Id & properties.
        setIdentifier(skuDetails.getSku());
        setStoreProduct(skuDetails);
        setCachedTitle(skuDetails.getTitle());
        setCachedDescription(skuDetails.getDescription());
        // Play reports prices in micros, millionths of the currency unit. For example, 4990000
        // micros becomes 4.99.
        setCachedPrice(skuDetails.getPriceAmountMicros() / 1E06);
        setCachedCurrency(skuDetails.getPriceCurrencyCode());
        setCachedPriceString(skuDetails.getPrice());
    }

    public void setStoreProduct(SkuDetails storeProduct) {
        this.storeProduct = storeProduct;
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }

}
