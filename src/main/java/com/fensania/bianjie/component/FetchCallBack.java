/*
 * Single-method callback interface that receives fetched data as a String.
 */
package com.fensania.bianjie.component;

public interface FetchCallBack {
    void didFetch(String data);
}
