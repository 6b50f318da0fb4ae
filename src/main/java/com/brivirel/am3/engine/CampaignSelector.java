/*
 * Chooses one campaign for a spot in stages. filterCampaigns keeps the campaigns of the first
 * server-configured type group that has any campaign passing its filters, and selectCampaign
 * returns a lone survivor directly. Otherwise pickTopGroup keeps the heaviest campaigns within a
 * per-type tolerance, and pickWeighted draws one of them at random in proportion to weight.
 * Filtering holds a ticket from the shared TaskQueueHolder queue for its whole run.
 */
package com.brivirel.am3.engine;

import com.brivirel.am3.filter.Filter;
import com.brivirel.am3.filter.FilterContext;
import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.CampaignConfig;
import com.brivirel.am3.model.CampaignType;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.queue.TaskQueue;
import com.brivirel.am3.util.LogFormatter;
import com.brivirel.am3.util.Logger2;
import com.brivirel.am3.util.TaskQueueHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CampaignSelector
{
	/**
	 * Per-type weight from the config, falling back to the default ratio when missing or zero.
	 */
	private static double getWeight(CampaignType type, CampaignConfig config)
	{
		double ratio;
		Map<CampaignType, Double> weights = config.getWeights();
		if (weights == null)
		{
			ratio = config.getRatio();
		}
		else
		{
			Double weight = weights.get(type);
			// Example: with weights {A: 0.25}, type A gets 0.25, while type B, or an entry of 0.0,
			// takes config.getRatio().
			if (weight == null || weight == 0d)
			{
				ratio = config.getRatio();
			}
			else
			{
				ratio = weight;
			}
		}
		return ratio;
	}


	/**
	 * Returns null when the spot has no campaigns or none survive filtering; a single survivor
	 * skips the random draw.
	 */
	public static Campaign selectCampaign(Spot spot, MessageSession session, boolean isNotForced)
	{
		Campaign campaign = null;
		List<Campaign> campaigns = spot.getCampaigns();
		if (campaigns != null && !campaigns.isEmpty())
		{
			List<Campaign> suitable = filterCampaigns(campaigns, spot, session, isNotForced);
			if (suitable != null && !suitable.isEmpty())
			{
				campaign = suitable.size() == 1 ? suitable.get(0) : pickTopGroup(suitable,session.getServerConfig());
			}
		}
		return campaign;
	}

	private static Campaign pickWeighted(List<Campaign> campaigns)
	{
		Campaign campaign = null;
		//calc sum
		double sum = 0;
		for (Campaign current : campaigns)
		{
			sum += current.getWeight();
		}

		double r = new Random().nextDouble();
		double p = 0;
		for (Campaign current : campaigns)
		{
			// Cumulative share: with weights 1 and 3 the sum is 4, and for r = 0.5 the first gives
			// p = 0.25 < r and the second gives p = 1.0 ≥ r, so the second wins.
			p += current.getWeight() / sum;
			if (p >= r)
			{
				campaign = current;
				break;
			}
		}

		//take first in case of troubles
		if (campaign == null)
		{
			// Reached when rounding leaves p just under r, or when every weight is zero, which
			// makes each share NaN so no comparison succeeds.
			campaign = campaigns.get(0);
		}
		return campaign;
	}

	/**
	 * Picks among the campaigns whose weight is close enough to the heaviest one.
	 */
	private static Campaign pickTopGroup(List<Campaign> campaigns, CampaignConfig config)
	{
		// Sorts the caller's list in place, heaviest first, so the scan below can stop at the
		// first campaign outside the tolerance; the tolerance comes from the top campaign's type
		// only.
		Collections.sort(campaigns,new WeightComparator());
		Campaign top = campaigns.get(0);
		List<Campaign> candidates = new LinkedList<>();
		candidates.add(top);
		double topRatio = getWeight(top.getType(),config);
		for (int i=1;i<campaigns.size();i++)
		{
			Campaign current = campaigns.get(i);
			// Relative shortfall from the top weight: with top 10 and tolerance 0.3, weight 8
			// (0.2) is admitted but weight 6 (0.4) ends the scan.
			double currentRatio = 1.0 - ((double)current.getWeight() / top.getWeight());
			if (currentRatio <= topRatio)
			{
				candidates.add(current);
			}
			else
			{
				break;
			}
		}
		return candidates.size() == 1 ? candidates.get(0) : pickWeighted(candidates);
	}

	private static List<Campaign> filterCampaigns(List<Campaign> campaigns,Spot spot, MessageSession session, boolean isNotForced)
	{
		List<Campaign> result = null;
		if (campaigns != null && !campaigns.isEmpty())
		{
			result = new LinkedList<>();
			// The ticket is released in finally, so a filter that throws still frees the queue.
			TaskQueue.Ticket ex = TaskQueueHolder.queue.acquire();
			try
			{
				// Groups are tried in server order, and later groups are never examined once one
				// yields a match; an empty result means no group matched.
				Iterator<List<CampaignType>> it   = session.getServerConfig().getGroups().iterator();
				while (it.hasNext())
				{
					List<CampaignType> g = it.next();
					//process one group at a time
					Iterator<Campaign> it2 = campaigns.iterator();
					while (it2.hasNext())
					{
						Campaign current = it2.next();
						if (g.contains(current.getType()) && passesFilters(current, spot, session, isNotForced))
						{
							result.add(current);
						}
					}

					if (!result.isEmpty())
					{
						break;
					}
				}
			}
			finally
			{
				ex.release();
			}
		}
		return result;
	}

	/**
	 * Filters run in list order and the first false stops the rest; a null or empty filter list
	 * passes, and the flag goes unchanged into the FilterContext.
	 */
	private static boolean passesFilters(final Campaign campaign, Spot spot, MessageSession session, boolean isForced)
	{
		Logger2.verbose("filter campaign %s : %s",campaign.getType(),campaign.getSubtitle());
		long start = System.currentTimeMillis();
		boolean result = true;
		if (campaign.getFilters() != null)
		{
			FilterContext context = new FilterContext(spot, session, isForced);
			Iterator<Filter> it = campaign.getFilters().iterator();

			while (it.hasNext())
			{
				Filter current = it.next();
				long begin = System.currentTimeMillis();
				LogFormatter.logTag(current.getTag(),"started");
				result = current.apply(campaign, context);
				LogFormatter.logTag(current.getTag(),"result = %b",result);
				LogFormatter.logTag(current.getTag(),"finished %dms",System.currentTimeMillis() - begin);
				if (!result)
				{
					break;
				}
			}
		}
		long end = System.currentTimeMillis();
		Logger2.verbose("campaign '%s' is filtered [%dms]", campaign.getSubtitle() != null ? campaign.getSubtitle() : campaign.getId(), end - start);
		return result;
	}

	/**
	 * Orders campaigns by descending weight; as a raw Comparator it casts each argument to
	 * Campaign.
	 */
	private static class WeightComparator implements Comparator
	{
		public int compareByWeight(Campaign lhs, Campaign rhs)
		{
			return Double.compare(rhs.getWeight(), lhs.getWeight());
		}

		@Override
		public int compare(Object o, Object o2)
		{
			return compareByWeight((Campaign)o,(Campaign)o2);
		}
	}
}
