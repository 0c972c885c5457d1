package com.fendavan.sdk.http.imageloader;

/**
 * Value type of RequestExecutorFragment.operationsMap: a pending load into one ImageView. Nothing
 * stores one yet, so it carries no state.
 */
public class SetIntoImageViewOperation {
}
