/*
 * Backs an expandable list whose groups are the given names and whose children are looked up in
 * the map by their group's name. Each row is a single TextView showing either the group name or
 * the child's name field. The lists are held by reference, so with sort the caller's own lists are
 * reordered by the children's natural ordering, and every position is a plain index into those
 * lists.
 */
package com.fensara.biblia.utils.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fensara.biblia.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Groups show their names, children their names. With sort, each group's children are sorted by
 * name in place, so positions the caller reads from the same lists match the rows shown.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<String> groups;
    /**
     * Every group name must be a key here; a missing key makes the lookups in getChildrenCount and
     * getChild fail.
     */
    private Map<String, List<MyExpandableListChild>> children;

    public MyExpandableListAdapter(Context context, List<String> _groups, Map<String, List<MyExpandableListChild>> _children, boolean sort) {
        inflater = LayoutInflater.from(context);
        groups = _groups;
        children = _children;
        if (sort) {
            for (List<MyExpandableListChild> list : children.values()) {
                Collections.sort(list);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, which change whenever the lists change, so they are declared
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getRow(android.R.layout.simple_expandable_list_item_1, groups.get(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getRow(R.layout.list_item_child, ((MyExpandableListChild) getChild(groupPosition, childPosition)).name, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View getRow(int layout, String text, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given; both layouts must have a TextView as their root,
        // because the cast assumes it.
        TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        row.setText(text);
        return row;
    }
}
