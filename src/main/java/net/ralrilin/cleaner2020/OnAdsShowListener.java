/*
 * Callback the battery fragment invokes on its host once a mode sequence finishes.
 */
package net.ralrilin.cleaner2020;

public interface OnAdsShowListener {
    void onAdsShow();
}
