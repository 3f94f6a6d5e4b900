/*
 * Holds the answers of one pass through the feedback form while the user moves between screens.
 * Guice's @Singleton scope makes every injection point share this instance, so
 * SnitchStartActivity's clear() and ThankYouActivity's page check see the same state. Pages run
 * from 0 to pages.size()+1. Page 0 and the last page frame the three-by-three pages, one per page
 * type added, visited in ascending order of type value.
 */
package com.dallemex.lib.activity;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

@Singleton
public class SnitchForm {
	/**
	 * Page types are distinct powers of two; each serves as a member of pages and as the key of
	 * one selection set in state.
	 */
	public static final int PAGE_PRODUCT_GOOD = 1;
	public static final int PAGE_PRODUCT_BAD = 2;
	public static final int PAGE_SERVICE_GOOD = 4;
	public static final int PAGE_SERVICE_BAD = 8;

	/**
	 * Button values passed to toggleSelection; distinct powers of two kept as members of a page's
	 * selection set.
	 */
	public static final int BUTTON_1 = 1;
	public static final int BUTTON_2 = 2;
	public static final int BUTTON_3 = 4;
	public static final int BUTTON_4 = 8;
	public static final int BUTTON_5 = 16;
	public static final int BUTTON_6 = 32;
	public static final int BUTTON_7 = 64;
	public static final int BUTTON_8 = 128;
	public static final int BUTTON_9 = 256;

	// state: maintain the state of the form during navigation
	private int currentPage;
	private Set<Integer> pages;
	private Set<Long> commentIds;
	private int npsId;
	private String hero;
	private Long startTime;
	private Double lat;
	private Double lon;
	/**
	 * Page type to selected button values. All four types are filled at construction, and clear()
	 * does not touch them, so selections carry over until empty(page) is called.
	 */
	private Map<Integer, Set<Integer>> state;
	private String comments;
	private boolean sharePublicly;

	@Inject
	public SnitchForm() {
		commentIds = Sets.newHashSet();
		state = new HashMap<Integer, Set<Integer>>();
		sharePublicly = true;
		pages = Sets.newHashSet();

		state.put(PAGE_PRODUCT_BAD, new HashSet<Integer>());
		state.put(PAGE_PRODUCT_GOOD, new HashSet<Integer>());
		state.put(PAGE_SERVICE_GOOD, new HashSet<Integer>());
		state.put(PAGE_SERVICE_BAD, new HashSet<Integer>());
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public boolean isThreeByThree() {
		// Example: with pages {1, 4}, pages 1 and 2 are three-by-three and page 3 is the last, so
		// this is false for 0 and 3.
		return currentPage != 0 && currentPage != pages.size() + 1;
	}

	public boolean containsPage(int page) {
		return pages.contains(page);
	}

	public int getPageCount() {
		return 2 + pages.size();
	}

	public int getCurrentPageType() {
		ArrayList<Integer> list = Lists.newArrayList(pages);
		Collections.sort(list);
		// Precondition: isThreeByThree(). With pages {4, 1} the sorted list is [1, 4], so page 1
		// gives 1 and page 2 gives 4; page 0 would index -1 and throw.
		return list.get(currentPage - 1);
	}

	public Set<Integer> getSelection(int page) {
		// Returns the live set, so toggles show up in it until empty() swaps in a new one; null
		// for a value that is not one of the four types.
		return state.get(page);
	}

	public void toggleSelection(int page, int selectedValue) {
		// A page value with no set in state throws NullPointerException here.
		Set<Integer> set = state.get(page);
		if(set.contains(selectedValue)) {
			set.remove(selectedValue);
		}
		else {
			set.add(selectedValue);
		}
	}

	public void empty(int page) {
		state.put(page, new HashSet<Integer>());
	}

	public void storeComments(String comments) {
		this.comments = comments;
	}

	public void storeCommentIds(long[] commentIds) {
		// Ids accumulate across calls; duplicates collapse in the set, and only clear() removes
		// them.
		for(long id : commentIds) {
			this.commentIds.add(id);
		}
	}

	public void storeNPSId(int npsId) {
		this.npsId = npsId;
	}

	public String getComments() {
		return comments;
	}

	public Set<Long> getCommentIds() {
		return commentIds;
	}

	public int getNPSId() {
		return npsId;
	}

	public void storeSharePublicly(boolean isPublic) {
		this.sharePublicly = isPublic;
	}

	public boolean getSharePublicly() {
		return sharePublicly;
	}

	public String getHero() {
		return hero;
	}

	public void storeHero(String hero) {
		this.hero = hero;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void storeStartTime(long startTime) {
		this.startTime = startTime;
	}

	public Double getStartLatitude() {
		return lat;
	}

	public Double getStartLongitude() {
		return lon;
	}

	public void storeStartLocation(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public void clear() {
		pages.clear();
		currentPage = 0;
		commentIds.clear();
		// clear() leaves values that differ from a fresh instance: npsId -1 instead of 0, and
		// empty strings instead of null for hero and comments.
		npsId = -1;
		hero = "";
		comments = "";
		sharePublicly = true;
		startTime = null;
		lat = null;
		lon = null;
	}

	public void setCurrentPage(int newPage) {
		currentPage = newPage;
	}

	public void addPage(int pageId) {
		pages.add(pageId);
	}

	public void next() {
		// No upper bound here; callers keep currentPage below getPageCount().
		setCurrentPage(getCurrentPage() + 1);
	}

	public void previous() {
		// Clamped so previous() on page 0 stays at 0.
		setCurrentPage(Math.max(0, getCurrentPage() - 1));
	}

	public void clearPages() {
		pages.clear();
	}
}
