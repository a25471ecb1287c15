/*
 * Backs an ExpandableListView in which groupTitles and videos are parallel lists. Group i is
 * titled groupTitles[i], and its single child is the whole list videos[i], which getChildView
 * hands to a new VideoAdapter inside a GridView. getGroupCount follows groupTitles, so videos
 * needs an entry for every title, or getChild fails.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.VideoEntity;

import java.util.List;

/**
 * 儿童动画列表：每个分组（视频类别）一个标题，其下唯一的子项是该类别全部视频的网格（VideoAdapter，
 * 一行三个）。分组由VideoListActivity全部展开，点击分组标题不收起。
 */
public class VideoListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupTitles;
	private List<List<VideoEntity>> videos;
	private int screenWidth;

	public VideoListAdapter(Context context, List<String> groupTitles, List<List<VideoEntity>> videos, int screenWidth) {
		this.context = context;
		this.groupTitles = groupTitles;
		this.videos = videos;
		this.screenWidth = screenWidth;
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	/** 一个类别的视频合在一个网格里，所以每组只有一个子项 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public List<VideoEntity> getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because getChildrenCount makes it always 0; the whole category
		// list is the child.
		return videos.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds is false, so nothing relies on them across data
		// changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new group view is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.item_video_group, null);
		((TextView) view.findViewById(R.id.video_group_title)).setText(getGroup(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_video_child, null);
		GridView grid = (GridView) view.findViewById(R.id.video_grid);
		// A new grid and VideoAdapter are made each time the child is shown, and screenWidth is
		// passed through to VideoAdapter unchanged.
		grid.setAdapter(new VideoAdapter(context, getChild(groupPosition, childPosition), screenWidth));
		return view;
	}

	/** 视频由网格里的每一项自己响应点击 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
