package com.brivedor.meal.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 列表数据放在 mObjects 中的 Adapter, 子类实现 getView
 */
public abstract class BasicArrayAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ArrayList<T> mObjects = new ArrayList<T>();

	public BasicArrayAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void add(T object) {
		mObjects.add(object);
		notifyDataSetChanged();
	}

	public void add(Collection<T> objects) {
		mObjects.addAll(objects);
		notifyDataSetChanged();
	}

	public void remove(T object) {
		mObjects.remove(object);
		notifyDataSetChanged();
	}

	public void clear() {
		mObjects.clear();
		notifyDataSetChanged();
	}

	public ArrayList<T> getmObjects() {
		return mObjects;
	}

	public void setmObjects(ArrayList<T> objects) {
		mObjects = objects;
		notifyDataSetChanged();
	}
}
