/*
 * Row holder contract: loadData fills a row's views from one item and its position.
 */
package com.rd.gjd.adapter;

public abstract class BaseViewHolderInject<T>{
    public abstract void loadData(T data,int position);
}
