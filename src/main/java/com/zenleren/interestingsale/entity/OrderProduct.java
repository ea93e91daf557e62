/*
 * Combines data from the server about one ordered SKU with three fields that are changed after
 * loading. Only those three have setters. Being Serializable lets the whole object, including the
 * changed fields, go into an Intent as one extra.
 */
package com.zenleren.interestingsale.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One product line of an order; evaluateList, grade and etContent are review-screen state. */
public class OrderProduct implements Serializable {
    private int sku_id;
    private int number;
    private String sku;
    private String product_name;
    /**
     * Both prices are strings, so any arithmetic with number needs them parsed first.
     */
    private String platform_price_str;
    private String market_price_str;
    private String image_main;
    /**
     * Starts as an empty ArrayList, so entries can be added right after construction without a
     * null check. setEvaluateList replaces the reference, and passing it null removes that
     * guarantee.
     */
    private List<String> evaluateList = new ArrayList<>();
    /**
     * grade starts at 0 and etContent at null until their setters run.
     */
    private int grade;
    private String etContent;

    public int getSku_id() {
        return sku_id;
    }

    public int getNumber() {
        return number;
    }

    public String getSku() {
        return sku;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPlatform_price_str() {
        return platform_price_str;
    }

    public String getMarket_price_str() {
        return market_price_str;
    }

    public String getImage_main() {
        return image_main;
    }

    public List<String> getEvaluateList() {
        return evaluateList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes made through the caller's
     * reference show up here too.
     */
    public void setEvaluateList(List<String> evaluateList) {
        this.evaluateList = evaluateList;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getEtContent() {
        return etContent;
    }

    public void setEtContent(String etContent) {
        this.etContent = etContent;
    }
}
