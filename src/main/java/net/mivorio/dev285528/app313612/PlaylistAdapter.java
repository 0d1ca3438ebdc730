/*
 * Binds a playlist's audio items to list rows, using one row layout for every position. Each row
 * shows the title, a line joining duration and description, a play marker for the playlist's
 * current item, a date shown relative to now when it parses, and a status line built from the
 * cache store's state and saved position for the item's URI. Swapping the playlist or status
 * source through the setters redraws the list.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Playlist playlist;
	/**
	 * Supplies the cache state and saved position for each item URI; when null, every status line
	 * is blank.
	 */
	private CacheStore statusSource;
	/**
	 * Chooses whether descriptions are converted from HTML to plain text before display.
	 */
	private boolean showHtml;
	/**
	 * Layout inflated for each new row; any of the child views looked up in getView may be absent,
	 * since each is null-checked before use.
	 */
	private final int layoutRes;

	public PlaylistAdapter(final Context context, final Playlist playlist, final CacheStore statusSource, final int layoutRes)
	{
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.statusSource = statusSource;
		this.layoutRes = layoutRes;
	}

	public final void setPlaylist(final Playlist playlist)
	{
		this.playlist = playlist;
		// notifyDataSetChanged makes the list re-query the count and rows for the new data.
		notifyDataSetChanged();
	}

	public final void setStatusSource(final CacheStore statusSource)
	{
		this.statusSource = statusSource;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		// A null playlist shows as an empty list rather than failing.
		int count;
		if (playlist != null)
		{
			count = playlist.size();
		}
		else
		{
			count = 0;
		}
		return count;
	}

	@Override
	public final Object getItem(final int position)
	{
		Object item;
		if (playlist != null)
		{
			item = playlist.getItem(position);
		}
		else
		{
			item = null;
		}
		return item;
	}

	@Override
	public final long getItemId(final int position)
	{
		// Ids are row positions, so an item's id changes if the items are reordered.
		return position;
	}

	@Override
	public final int getItemViewType(final int position)
	{
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup viewGroup)
	{
		ViewHolder tag;
		// Only a new row inflates and caches its child views in a ViewHolder; a recycled row
		// reuses its tag and skips the findViewById calls.
		if (convertView == null)
		{
			convertView = inflater.inflate(layoutRes, viewGroup, false);
			if (convertView != null)
			{
				tag = new ViewHolder();
				tag.titleView = (TextView)convertView.findViewById(R.id.title);
				tag.descriptionView = (TextView)convertView.findViewById(R.id.description);
				tag.playMarker = (ImageView)convertView.findViewById(R.id.play_marker);
				tag.statusView = (TextView)convertView.findViewById(R.id.status);
				tag.dateView = (TextView)convertView.findViewById(R.id.date);
				convertView.setTag(tag);
			}
			else
			{
				tag = null;
			}
		}
		else
		{
			tag = (ViewHolder)convertView.getTag();
		}
		if (playlist != null && tag != null)
		{
			final AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				if (tag.titleView != null)
				{
					tag.titleView.setText(item.getTitle());
				}
				if (tag.descriptionView != null)
				{
					String durationText;
					if (item.getDuration() > 0)
					{
						durationText = TimeFormat.formatSeconds(item.getDuration());
					}
					else
					{
						durationText = "";
					}
					String description = "";
					if (item.getDescription() != null)
					{
						if (showHtml)
						{
							description = Html.fromHtml(item.getDescription()).toString();
						}
						else
						{
							description = item.getDescription();
						}
					}
					// Builds "duration - description" and drops the separator when either part is
					// empty; the extra capacity of 3 fits the separator.
					final StringBuilder text = new StringBuilder(durationText.length() + description.length() + 3);
					text.append(durationText);
					if (description.length() > 0)
					{
						if (durationText.length() > 0)
						{
							text.append(" - ");
						}
						text.append(description);
					}
					tag.descriptionView.setText(text);
				}
				if (tag.playMarker != null)
				{
					// A Stopped playlist still marks its current item with its own icon; any state
					// other than Stopped or Paused shows the playing icon.
					if (playlist.isCurrentIndex(position))
					{
						if (playlist.getState() == PlaybackState.Stopped)
						{
							tag.playMarker.setImageResource(R.drawable.indicator_current_track);
						}
						else if (playlist.getState() == PlaybackState.Paused)
						{
							tag.playMarker.setImageResource(R.drawable.indicator_paused);
						}
						else
						{
							tag.playMarker.setImageResource(R.drawable.indicator_playing);
						}
						tag.playMarker.setVisibility(View.VISIBLE);
					}
					else
					{
						// INVISIBLE hides the marker but keeps its space so titles stay aligned.
						tag.playMarker.setVisibility(View.INVISIBLE);
					}
				}
				if (tag.dateView != null)
				{
					// The raw date is set first, so it stays visible when the date is empty or
					// fails to parse.
					tag.dateView.setText(item.getDate());
				}
				if (tag.dateView != null && item.getDate() != null && item.getDate().length() > 0)
				{
					final Date date = DateParser.parse(item.getDate());
					final Date now = new Date();
					if (date != null)
					{
						// The span is measured against the current time at minute resolution, in
						// abbreviated form.
						tag.dateView.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
					}
					else
					{
						tag.dateView.setText(item.getDate());
					}
				}
				if (tag.statusView != null && statusSource != null)
				{
					// Paused and stopped items with a saved position show where they stopped, plus
					// a percentage when the duration is known; dividing by 1000 turns milliseconds
					// into the seconds the duration uses.
					final CacheState state = statusSource.getState(item.getUri());
					// The saved position is in milliseconds. For example, 90000 ms
					// over a 600 s duration calls percent(90, 600).
					if (state == CacheState.PAUSED)
					{
						final Context context = tag.statusView.getContext();
						final int savedPosition = statusSource.getPosition(item.getUri());
						if (savedPosition > 0)
						{
							final int duration = item.getDuration();
							if (duration > 0)
							{
								tag.statusView.setText(context.getString(R.string.paused_at_x_with_percent, TimeFormat.formatMillis(savedPosition), TimeFormat.percent(savedPosition / 1000, duration)));
							}
							else
							{
								tag.statusView.setText(context.getString(R.string.paused_at_x, TimeFormat.formatMillis(savedPosition)));
							}
						}
						else
						{
							// A paused item with no saved position shows the state's own label.
							tag.statusView.setText(state.getLabel(context));
						}
					}
					else if (state == CacheState.STOPPED)
					{
						final Context context = tag.statusView.getContext();
						final int savedPosition = statusSource.getPosition(item.getUri());
						if (savedPosition > 0)
						{
							final int duration = item.getDuration();
							if (duration > 0)
							{
								tag.statusView.setText(context.getString(R.string.paused_at_x_with_percent, TimeFormat.formatMillis(savedPosition), TimeFormat.percent(savedPosition / 1000, duration)));
							}
							else
							{
								tag.statusView.setText(context.getString(R.string.paused_at_x, TimeFormat.formatMillis(savedPosition)));
							}
						}
						else
						{
							// A stopped item with no saved position shows nothing.
							tag.statusView.setText("");
						}
					}
					else if (state == CacheState.READY || state == CacheState.ERROR || state == CacheState.CANCELLED)
					{
						tag.statusView.setText("");
					}
					else
					{
						// Every other state shows its own label.
						tag.statusView.setText(state.getLabel(tag.statusView.getContext()));
					}
				}
				else if (tag.statusView != null)
				{
					// Clears text left over from a recycled row when there is no status source.
					tag.statusView.setText("");
				}
			}
			else
			{
				if (tag.titleView != null)
				{
					// Only the title and description are reset here; the marker, date and status
					// keep whatever a recycled row last showed.
					tag.titleView.setText("Error: item " + position + " is null");
				}
				if (tag.descriptionView != null)
				{
					tag.descriptionView.setText("");
				}
			}
		}
		return convertView;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public final boolean hasStableIds()
	{
		return true;
	}
}
