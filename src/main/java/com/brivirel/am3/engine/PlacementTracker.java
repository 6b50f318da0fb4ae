/*
 * Persists display counters to SQLite. Each tracking method reads the clock on the caller's
 * thread, requests a ticket from the shared TaskQueueHolder queue, and submits the database work
 * as a QueuedCallable to the background executor. That work opens and releases DatabaseManager
 * around it. Rows are keyed by the API secret as owner, and a changed app version code resets part
 * of each counter set.
 */
package com.brivirel.am3.engine;

import android.database.sqlite.SQLiteDatabase;

import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.CampaignState;
import com.brivirel.am3.model.Context2;
import com.brivirel.am3.model.MediaAsset;
import com.brivirel.am3.model.MessageEvent;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.SpotType;
import com.brivirel.am3.queue.QueuedCallable;
import com.brivirel.am3.storage.CampaignStore;
import com.brivirel.am3.storage.DatabaseManager;
import com.brivirel.am3.storage.InventoryStore;
import com.brivirel.am3.storage.ShowStore;
import com.brivirel.am3.util.AppInfo;
import com.brivirel.am3.util.TaskQueueHolder;

public class PlacementTracker
{
	private MessageSession session;

	public PlacementTracker(MessageSession session)
	{
		this.session = session;
	}

	/**
	 * synchronized covers only the ticket request and scheduling; the database update runs later
	 * on another thread.
	 */
	public synchronized void trackImpression(Campaign campaign, final Context2 context)
	{
		final long timestamp = System.currentTimeMillis();

		bolts.Task.call(new QueuedCallable<Object>(TaskQueueHolder.queue.enqueue())
		{
			@Override
			public Object doWork()
			{
				SQLiteDatabase database = DatabaseManager.getInstance().open();
				try
				{
					String owner = session.getApiConfig().getSecret();
					final CampaignState state = CampaignStore.queryCampaign(database, owner, campaign.getId());
					int version = AppInfo.getInstance().getAppVersionCode();

					// A first impression starts both counters at 1 under the current version.
					if (state == null)
					{
						CampaignState s = CampaignState.create(owner, campaign, version);
						s.setTimestamp(timestamp);
						s.setMaxShows(1);
						s.setMaxClicks(1);
						CampaignStore.insertCampaign(database, s);
					}
					else
					{
						// Example: stored position 41, version 42, maxShows 7 and maxClicks 3 end
						// as position 42, maxShows 8 and maxClicks 1, so maxShows keeps counting
						// across versions while maxClicks restarts.
						if (version != state.getPosition())
						{
							state.setPosition(version);
							state.setMaxClicks(0);
						}
						state.setTimestamp(timestamp);
						state.setMaxShows(state.getMaxShows() + 1);
						state.setMaxClicks(state.getMaxClicks() + 1);
						CampaignStore.updateState(database, state);
					}
				}
				finally
				{
					DatabaseManager.getInstance().release();
				}

				return null;
			}
		}, AppContext.getBackgroundExecutor());
	}

	public synchronized void trackPlacement(final String content)
	{
		// Launch count and time are captured now, not when the queued work runs; the local name
		// session hides the field, which is why the body reaches the field through
		// PlacementTracker.this.
		final int session = this.session.getSession().getLaunchCount();
		final long timestamp = System.currentTimeMillis();

		bolts.Task.call(new QueuedCallable<Object>(TaskQueueHolder.queue.enqueue())
		{
			@Override
			public Object doWork()
			{
				SQLiteDatabase database = DatabaseManager.getInstance().open();
				try
				{
					String owner = PlacementTracker.this.session.getApiConfig().getSecret();
					MessageEvent inventory = InventoryStore.queryInventory(database, content, owner);
					// The transaction starts after the lookup, so a failing lookup leaves none
					// open; the finally block checks inTransaction because ending a transaction
					// that was never begun throws.
					database.beginTransaction();
					int version = AppInfo.getInstance().getAppVersionCode();
					if (inventory == null)
					{
						inventory = new MessageEvent(content, owner);
						inventory.setClickCount(1);
						inventory.setImpressionCount(1);
						inventory.setState(version);
						InventoryStore.insertInventory(database, inventory);
					}
					else
					{
						// On the same version, both counters grow and the launch count and time
						// are stored; on a new version, resetWithState runs first, and weight and
						// timestamp are not set.
						if (inventory.getState() == version)
						{
							inventory.setClickCount(inventory.getClickCount() + 1);
							inventory.setImpressionCount(inventory.getImpressionCount() + 1);
							inventory.setWeight(session);
							inventory.setTimestamp(timestamp);
							InventoryStore.updateLimits(database, inventory);
						}
						else
						{
							inventory.resetWithState(version);
							inventory.setClickCount(inventory.getClickCount() + 1);
							inventory.setImpressionCount(inventory.getImpressionCount() + 1);
							InventoryStore.updateState(database, inventory);
						}
					}

					// Each placement also adds a history row, where height holds the updated click
					// count and width the launch count; clearOutdated runs inside the same
					// transaction.
					MediaAsset show = new MediaAsset();
					show.setName(content);
					show.setTimestamp(timestamp);
					show.setHeight(inventory.getClickCount());
					show.setWidth(session);
					show.setLabel(owner);
					ShowStore.insertShow(database, show);
					ShowStore.clearOutdated();
					database.setTransactionSuccessful();
				}
				finally
				{
					// Without setTransactionSuccessful, endTransaction rolls back both the counter
					// change and the history row.
					if (database.inTransaction())
					{
						database.endTransaction();
					}
					DatabaseManager.getInstance().release();
				}
				return null;
			}

		}, AppContext.getBackgroundExecutor());
	}

	/**
	 * The key combines spot type and name via Spot.buildValue; unlike the content overload, this
	 * one uses no transaction and records no history row.
	 */
	public synchronized void trackPlacement(final String spotName, final SpotType spotType)
	{
		bolts.Task.call(new QueuedCallable<Object>(TaskQueueHolder.queue.enqueue())
		{
			@Override
			public Object doWork()
			{
				SQLiteDatabase database = DatabaseManager.getInstance().open();
				try
				{
					String name = Spot.buildValue(spotType, spotName);
					String owner = PlacementTracker.this.session.getApiConfig().getSecret();
					MessageEvent inventory = InventoryStore.queryInventory(database, name, owner);
					int version = AppInfo.getInstance().getAppVersionCode();

					if (inventory == null)
					{
						inventory = MessageEvent.create(name, owner, AppInfo.getInstance());
						InventoryStore.insertInventory(database, inventory);
					}
					else
					{
						// Priority and display count rise together; a version change resets the
						// row before the increment and saves through updateCounters instead of
						// updateImpressions.
						if (inventory.getState() == version)
						{
							inventory.setPriority(inventory.getPriority() + 1);
							inventory.setDisplayCount(inventory.getDisplayCount() + 1);
							InventoryStore.updateImpressions(database, inventory);
						}
						else
						{
							inventory.resetWithState(version);
							inventory.setPriority(inventory.getPriority() + 1);
							inventory.setDisplayCount(inventory.getDisplayCount() + 1);
							InventoryStore.updateCounters(database, inventory);
						}
					}
				}
				finally
				{
					DatabaseManager.getInstance().release();
				}
				return null;
			}
		}, AppContext.getBackgroundExecutor());
	}

	/**
	 * Same flow as trackImpression, but on getIndex, getLastShown, getImpressions and
	 * getClicks, saved via updateLimits.
	 */
	public void trackClick(Campaign campaign, final Context2 context)
	{
		final long timestamp = System.currentTimeMillis();
		bolts.Task.call(new QueuedCallable<Object>(TaskQueueHolder.queue.enqueue())
		{
			@Override
			public Object doWork()
			{
				SQLiteDatabase database = DatabaseManager.getInstance().open();
				try
				{
					String owner = session.getApiConfig().getSecret();
					final CampaignState state = CampaignStore.queryCampaign(database, owner, campaign.getId());
					int version = AppInfo.getInstance().getAppVersionCode();

					if (state == null)
					{
						CampaignState s = CampaignState.create(owner, campaign, version);
						s.setLastShown(timestamp);
						s.setImpressions(1);
						s.setClicks(1);
						CampaignStore.insertCampaign(database, s);
					}
					else
					{
						// Example: a stored index equal to the version, with impressions 4 and
						// clicks 2, ends at 5 and 3; a differing index first zeroes clicks, so
						// clicks becomes 1.
						if (version != state.getIndex())
						{
							state.setIndex(version);
							state.setClicks(0);
						}
						state.setLastShown(timestamp);
						state.setImpressions(state.getImpressions() + 1);
						state.setClicks(state.getClicks() + 1);
						CampaignStore.updateLimits(database, state);
					}
				}
				finally
				{
					DatabaseManager.getInstance().release();
				}

				return null;
			}
		}, AppContext.getBackgroundExecutor());
	}
}
