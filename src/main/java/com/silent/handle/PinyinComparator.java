package com.silent.handle;

import com.silent.model.PhoneModel;

import java.util.Comparator;

/**
 * Orders contacts by their index letter, A to Z, with "#" (and no letter) last, so that each
 * letter's contacts stand together.
 */
public class PinyinComparator implements Comparator<PhoneModel> {

	public int compare(PhoneModel o1, PhoneModel o2) {
		return key(o1).compareTo(key(o2));
	}

	private static String key(PhoneModel model) {
		String letter = model.getSortLetters();
		return letter == null || letter.equals("#") ? "~" : letter;
	}
}
