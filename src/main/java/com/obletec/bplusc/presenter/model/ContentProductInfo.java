/*
 * Carries what a content item's purchase offer returns: ids for the product, catalog and fascicle,
 * the charge mode, display texts for each option and button, int states, bind flags and block
 * indexes, and an optional batch list. It holds no logic: every private instance field has a plain
 * getter and setter, and six public fields are read and written directly with no accessors. String
 * fields stay null and int fields stay 0 until a setter or a direct write fills them, so a state
 * or index of 0 cannot be told apart from one never set.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** What buying a content item costs and how the purchase page shows it (getContentProductInfo). */
public class ContentProductInfo implements Serializable {

    /**
     * Kept fixed so that stored or passed instances still deserialize after fields are added; new
     * fields read back as null or 0 from older data.
     */
    private static final long serialVersionUID = 1L;

    private String productId;
    private String productType;
    private String productCode;
    private String productKey;
    /**
     * The charge mode is a string here, as in ChapterInfo, while ChapterItem and ChapterInfo3 keep
     * theirs as ints, so convert before comparing across them.
     */
    private String chargeMode;
    private String annotation;
    private String contentType;
    private String catalogId;
    private String catalogVersion;
    /**
     * fascicleId and fascicleProductId sit beside productId, so one reply can describe both a
     * product and a fascicle under separate ids, each with its own text and button text below.
     */
    private String fascicleId;
    private String fascicleProductId;
    private String summary;
    /**
     * These are texts the purchase page shows, kept as given; nothing here builds or formats them.
     */
    private String chargeText;
    private String confirmText;
    private String couponsText;
    private String memberText;
    private String productText;
    private String fascicleText;
    /**
     * There are four button texts, but only the product and catalog buttons have an int state
     * field beside them; the fascicle and prepay buttons carry text alone.
     */
    private String productButtonText;
    private String catalogButtonText;
    private String fascicleButtonText;
    private String prepayButtonText;
    private String prepayType;
    private String promotionType;
    private String reserveType;
    /**
     * Button states are plain ints with no constants defined in this class; each starts at 0 until
     * set.
     */
    private int productButtonState;
    private int catalogButtonState;
    private int batchStatus;
    /**
     * There are three bind flags, one each for product, member and batch, stored as ints rather
     * than booleans, so any value, not just 0 and 1, is kept as given.
     */
    private int productBindFlag;
    private int memberBindFlag;
    private int batchBindFlag;
    /**
     * The display order and block indexes are ints starting at 0, which is also a valid index, so
     * an unset index reads the same as index 0.
     */
    private int displayOrder;
    private int memberBlockIndex;
    private int fascicleBlockIndex;
    /** The batch offers; null when the product has none. */
    private ArrayList batchList;
    /**
     * These public fields have no getters or setters: code fills and reads them directly, so
     * renaming one means changing every direct use.
     */
    public String price;
    public String productPrice;
    public String batchText;
    /**
     * batchBlockIndex sits among the public fields, while memberBlockIndex and fascicleBlockIndex
     * are private behind accessors, so the three are reached in different ways.
     */
    public int batchBlockIndex;
    public String imageUrl;
    public String imageName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogVersion() {
        return catalogVersion;
    }

    public void setCatalogVersion(String catalogVersion) {
        this.catalogVersion = catalogVersion;
    }

    public String getFascicleId() {
        return fascicleId;
    }

    public void setFascicleId(String fascicleId) {
        this.fascicleId = fascicleId;
    }

    public String getFascicleProductId() {
        return fascicleProductId;
    }

    public void setFascicleProductId(String fascicleProductId) {
        this.fascicleProductId = fascicleProductId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getChargeText() {
        return chargeText;
    }

    public void setChargeText(String chargeText) {
        this.chargeText = chargeText;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getCouponsText() {
        return couponsText;
    }

    public void setCouponsText(String couponsText) {
        this.couponsText = couponsText;
    }

    public String getMemberText() {
        return memberText;
    }

    public void setMemberText(String memberText) {
        this.memberText = memberText;
    }

    public String getProductText() {
        return productText;
    }

    public void setProductText(String productText) {
        this.productText = productText;
    }

    public String getFascicleText() {
        return fascicleText;
    }

    public void setFascicleText(String fascicleText) {
        this.fascicleText = fascicleText;
    }

    public String getProductButtonText() {
        return productButtonText;
    }

    public void setProductButtonText(String productButtonText) {
        this.productButtonText = productButtonText;
    }

    public String getCatalogButtonText() {
        return catalogButtonText;
    }

    public void setCatalogButtonText(String catalogButtonText) {
        this.catalogButtonText = catalogButtonText;
    }

    public String getFascicleButtonText() {
        return fascicleButtonText;
    }

    public void setFascicleButtonText(String fascicleButtonText) {
        this.fascicleButtonText = fascicleButtonText;
    }

    public String getPrepayButtonText() {
        return prepayButtonText;
    }

    public void setPrepayButtonText(String prepayButtonText) {
        this.prepayButtonText = prepayButtonText;
    }

    public String getPrepayType() {
        return prepayType;
    }

    public void setPrepayType(String prepayType) {
        this.prepayType = prepayType;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getReserveType() {
        return reserveType;
    }

    public void setReserveType(String reserveType) {
        this.reserveType = reserveType;
    }

    public int getProductButtonState() {
        return productButtonState;
    }

    public void setProductButtonState(int productButtonState) {
        this.productButtonState = productButtonState;
    }

    public int getCatalogButtonState() {
        return catalogButtonState;
    }

    public void setCatalogButtonState(int catalogButtonState) {
        this.catalogButtonState = catalogButtonState;
    }

    public int getBatchStatus() {
        return batchStatus;
    }

    public void setBatchStatus(int batchStatus) {
        this.batchStatus = batchStatus;
    }

    public int getProductBindFlag() {
        return productBindFlag;
    }

    public void setProductBindFlag(int productBindFlag) {
        this.productBindFlag = productBindFlag;
    }

    public int getMemberBindFlag() {
        return memberBindFlag;
    }

    public void setMemberBindFlag(int memberBindFlag) {
        this.memberBindFlag = memberBindFlag;
    }

    public int getBatchBindFlag() {
        return batchBindFlag;
    }

    public void setBatchBindFlag(int batchBindFlag) {
        this.batchBindFlag = batchBindFlag;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getMemberBlockIndex() {
        return memberBlockIndex;
    }

    public void setMemberBlockIndex(int memberBlockIndex) {
        this.memberBlockIndex = memberBlockIndex;
    }

    public int getFascicleBlockIndex() {
        return fascicleBlockIndex;
    }

    public void setFascicleBlockIndex(int fascicleBlockIndex) {
        this.fascicleBlockIndex = fascicleBlockIndex;
    }

    /**
     * Returns the stored list itself, raw-typed, so element types are unchecked and callers cast
     * each element they take out.
     */
    public ArrayList getBatchList() {
        return batchList;
    }

    /**
     * Stores the given list without copying, so later changes the caller makes show up here; null
     * is accepted.
     */
    public void setBatchList(ArrayList batchList) {
        this.batchList = batchList;
    }

}
