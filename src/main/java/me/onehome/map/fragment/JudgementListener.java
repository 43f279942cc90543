/*
 * A single callback that answers whether a dialog is currently showing.
 */
package me.onehome.map.fragment;

public interface JudgementListener {
    boolean isShow();
}
