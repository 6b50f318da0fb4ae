/*
 * Picks one creative for a chosen campaign. pickGroup selects a creative group, localizedCreatives
 * takes that group's list for the device language, and pickWeighted draws from it in proportion to
 * each creative's ratio. An empty result at any step makes selectCreative return null.
 */
package com.brivirel.am3.engine;

import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.model.Spot;
import com.brivirel.am3.model.creative.Creative;
import com.brivirel.am3.model.creative.CreativeGroup;
import com.brivirel.am3.storage.CampaignStore;
import com.brivirel.am3.util.LocaleUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class CreativeSelector
{
	public static Creative selectCreative(Spot spot, Campaign campaign, MessageSession session)
	{
		Creative creative = null;
		CreativeGroup group = pickGroup(spot, campaign, session);
		if (group != null)
		{
			List<Creative> creatives = localizedCreatives(group);
			if (creatives != null && !creatives.isEmpty())
			{
				creative = pickWeighted(creatives);
			}
		}
		return creative;
	}

	private static Creative pickWeighted(List<Creative> creatives)
	{
		Creative creative = null;
		//calc sum
		double sum = 0;
		for (Creative current : creatives)
		{
			sum += current.getRatio();
		}

		double r = new Random().nextDouble();
		double p = 0;
		for (Creative current : creatives)
		{
			// Same cumulative draw as campaign selection, using getRatio; the first creative is
			// the fallback when no share reaches r.
			p += current.getRatio() / sum;
			if (p >= r)
			{
				creative = current;
				break;
			}
		}

		//take first in case of troubles
		if (creative == null)
		{
			creative = creatives.get(0);
		}
		return creative;
	}

	/**
	 * Creatives for the current language, falling back to English.
	 */
	private static List<Creative> localizedCreatives(CreativeGroup group)
	{
		List<Creative> result = null;
		Map<String, List<Creative>> mapped = group.getCreatives();
		if (mapped != null && !mapped.isEmpty())
		{
			String lang = LocaleUtils.getLanguageCode(Locale.getDefault());
			List<Creative> list = mapped.get(lang);
			// The English list may also be absent, in which case null is returned.
			result = list != null ? list : mapped.get("en");
		}
		return result;
	}

	private static CreativeGroup pickGroup(Spot spot, Campaign campaign, MessageSession session)
	{
		CreativeGroup result = null;
		List<CreativeGroup> groups = campaign.getCreatives();
		if (groups != null && !groups.isEmpty())
		{
			// A single group needs no stored counter.
			if (groups.size() == 1)
			{
				result = groups.get(0);
			}
			else
			{
				result = getFromCampaign(groups, session.getApiConfig().getSecret(), campaign.getId());
			}
		}
		return result;
	}

	private static CreativeGroup getFromCampaign(List<CreativeGroup> groups, String secret, String campaignId)
	{
		int counter = CampaignStore.getCounter(secret, campaignId);
		// Rotates through the groups by the stored counter for this secret and campaign: counter 5
		// with 3 groups picks index 2.
		return groups.get(counter % groups.size());
	}
}
