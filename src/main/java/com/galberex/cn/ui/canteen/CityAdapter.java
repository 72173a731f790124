/*
 * Supplies list rows for Area entries, each row showing the area name. Entries with isClick set
 * are marked with a visible underline, larger text and the primary colour. The list is held by
 * reference, so after setCityList the caller must call notifyDataSetChanged before the view
 * redraws.
 */
package com.galberex.cn.ui.canteen;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberex.cn.R;
import com.galberex.cn.bean.Area;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

  Context context;
  LayoutInflater inflater;
  /**
   * The constructor replaces this initial empty list with the list it is given.
   */
  ArrayList<Area> areaList = new ArrayList<>();

  public CityAdapter(Context context, LayoutInflater inflater, ArrayList<Area> areaList) {
    this.context = context;
    this.inflater = inflater;
    this.areaList = areaList;
  }

  public void setCityList(ArrayList<Area> areaList) {
    this.areaList = areaList;
  }

  @Override
  public int getCount() {
    return areaList.size();
  }

  @Override
  public Object getItem(int i) {
    return areaList == null ? null : areaList.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The row id is the position itself.
    return areaList == null ? 0 : i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    // A row is inflated only when no recycled view is offered. The ViewHolder stored in the view's
    // tag saves repeating the findViewById lookups.
    if (view == null) {
      view = inflater.inflate(R.layout.item_category_1_list, viewGroup, false);
      holder = new ViewHolder();
      holder.itemCategoty_1_Line = view.findViewById(R.id.item_categoty_1_line);
      holder.itemCategoty_1_Name = view.findViewById(R.id.item_categoty_1_name);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    if (areaList != null && areaList.size() > 0) {
      holder.itemCategoty_1_Name.setText(areaList.get(i).areaName);
    }

    // Both branches set every style because a recycled row may still carry the previous row's
    // selected look.
    if (areaList.get(i).isClick) {
      holder.itemCategoty_1_Line.setVisibility(View.VISIBLE);
      holder.itemCategoty_1_Name.setTextSize(14);
      holder.itemCategoty_1_Name.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    } else {
      holder.itemCategoty_1_Line.setVisibility(View.GONE);
      holder.itemCategoty_1_Name.setTextSize(13);
      holder.itemCategoty_1_Name.setTextColor(ContextCompat.getColor(context, R.color.black));
    }
    return view;
  }

  private class ViewHolder {

    View itemCategoty_1_Line;
    TextView itemCategoty_1_Name;
  }
}
