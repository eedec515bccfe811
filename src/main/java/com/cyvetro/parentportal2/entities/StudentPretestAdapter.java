/*
 * Groups skills by skill type into a sectioned list: each type gets one header row, followed by
 * its skills, and both types and skills are ordered by numeric rank. The constructor runs initData
 * once to fill skillTypeList, which sets the section order, and skillTypeMap, which maps each type
 * id to its ranked skills. getCount, getItem, getView and getPosition all walk those two
 * structures the same way, taking each section's header-plus-skills size off the flat position.
 * Skill rows are shown as qualified or not by matching their id against pretestSkillList, which is
 * kept as given or replaced by an empty list when null.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentPretestAdapter extends ArrayAdapter<Object> {
	private Activity activity;
	/**
	 * Section order: each distinct skill type once, sorted ascending by rank.
	 */
	private List<SkillType> skillTypeList;
	/**
	 * Keyed by skill type id; initData adds each key together with its entry in skillTypeList, so
	 * the position walks never get null from a lookup.
	 */
	private Map<String, List<Skill>> skillTypeMap;
	private List<PretestSkill> pretestSkillList;

	static class PretestHeaderViewHolder {
		TextView textSkillTypeName;
	}

	static class PretestViewHolder {
		TextView textName;
		TextView textDescription;
		ImageView checkQualified;
	}

	public StudentPretestAdapter(Activity _activity, List<Skill> _skillList,
			List<PretestSkill> _pretestSkillList, boolean isClosed) {
		super(_activity, R.layout.pretest_item);
		skillTypeList = new ArrayList<>();
		skillTypeMap = new HashMap<>();
		activity = _activity;
		// A null list becomes empty so getPretestSkill can iterate it without a check.
		if (_pretestSkillList != null) {
			pretestSkillList = _pretestSkillList;
		} else {
			pretestSkillList = new ArrayList<>();
		}
		initData(_skillList);
	}

	public View getHeaderView(String skillTypeName, int position,
			View convertView, ViewGroup parent) {
		PretestHeaderViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pretest_section_header,
					null);
			holder = new PretestHeaderViewHolder();
			holder.textSkillTypeName = (TextView) convertView
					.findViewById(R.id.textSkillTypeName);
			convertView.setTag(holder);
		} else {
			holder = (PretestHeaderViewHolder) convertView.getTag();
		}
		holder.textSkillTypeName.setText(skillTypeName.toUpperCase());
		return convertView;
	}

	/**
	 * Walks the sections to turn the flat position into a header or a skill. For example, with
	 * sections of 2 and 3 skills, position 3 is the second section's header and position 4 is
	 * 4-3=1 into that section, its first skill.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index;
		int sectionIndex = 0;
		Skill skill = null;
		for (SkillType skillType : skillTypeList) {
			if (position == 0) {
				return getHeaderView(skillType.getName(), sectionIndex, convertView,
						parent);
			}
			List<Skill> skillList = skillTypeMap.get(skillType.getId());
			if (position < skillList.size() + 1) {
				index = position - 1;
				skill = skillList.get(index);
				break;
			}
			position -= skillList.size() + 1;
			sectionIndex++;
		}
		// If the position lies past every section, skill stays null and an unbound item view is
		// returned.
		PretestViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pretest_item, null);
			holder = new PretestViewHolder();
			holder.textName = (TextView) convertView
					.findViewById(R.id.textName);
			holder.textDescription = (TextView) convertView
					.findViewById(R.id.textDescription);
			holder.checkQualified = (ImageView) convertView
					.findViewById(R.id.checkQualified);
			convertView.setTag(holder);
		} else {
			holder = (PretestViewHolder) convertView.getTag();
		}
		// With no matching PretestSkill, the text colour and checkbox background stay as the
		// layout sets them.
		if (skill != null && holder != null) {
			holder.textName.setText(skill.getName());
			holder.textDescription.setText(Html.fromHtml(skill
					.getDescription()));
			holder.textDescription.setMovementMethod(MovementCheck
					.getInstance());

			PretestSkill pretestSkill = getPretestSkill(skill.getId());
			if (pretestSkill != null) {
				if (pretestSkill.getIsQualified()) {
					holder.textName.setTextColor(Color.YELLOW);
					holder.checkQualified
							.setBackgroundResource(R.drawable.background_checkbox_checked);
				} else {
					holder.textName.setTextColor(Color.WHITE);
					holder.checkQualified
							.setBackgroundResource(R.drawable.background_checkbox);
				}
			}
		}
		return convertView;
	}

	/**
	 * Linear scan with case-sensitive equals that returns the first pretest entry whose id
	 * matches, or null when none does.
	 */
	private PretestSkill getPretestSkill(String skillId) {
		for (PretestSkill pretestSkill : pretestSkillList) {
			if (pretestSkill.getId().equals(skillId)) {
				return pretestSkill;
			}
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		// Same walk as getView: a header position yields the SkillType itself, a skill position
		// yields the Skill, and a position past the end yields null.
		for (SkillType skillType : skillTypeList) {
			if (position == 0) {
				return skillType;
			}
			List<Skill> skillList = skillTypeMap.get(skillType.getId());
			if (position < skillList.size() + 1) {
				return skillList.get(position - 1);
			}
			position -= skillList.size() + 1;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public int getCount() {
		// One row per header plus one per skill, so sections of 2 and 3 skills give 3 + 4 = 7
		// rows, and no sections give 0.
		int count = 0;
		for (SkillType skillType : skillTypeList) {
			count += skillTypeMap.get(skillType.getId()).size() + 1;
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// Starts from 1 and adds every skill, so sections of 2 and 3 skills report 6 view types.
		int count = 1;
		for (SkillType skillType : skillTypeList) {
			count += skillTypeMap.get(skillType.getId()).size();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle these rows. This
		// keeps a header view, tagged with a PretestHeaderViewHolder, from reaching the skill
		// branch, which casts its tag to PretestViewHolder.
		return -1;
	}

	public int getPosition(String skillId) {
		// Counts each header before scanning its section and matches ids ignoring case. With
		// sections of 2 and 3 skills, the second section's first skill returns 4 + 0 + 1 = 5. An
		// id that matches nothing returns the total row count.
		int count = 0;
		for (int i = 0; i < skillTypeList.size(); i++) {
			SkillType skillType = skillTypeList.get(i);
			count++;
			List<Skill> skillList = skillTypeMap.get(skillType.getId());
			for (int j = 0; j < skillList.size(); j++) {
				if (skillList.get(j).getId().equalsIgnoreCase(skillId)) {
					return count + j + 1;
				}
			}
			count += skillList.size();
		}
		return count;
	}

	public static class LinkifyExtra extends Linkify {
		/**
		 * Parses the HTML, then adds links for web addresses, emails, phone numbers and map
		 * addresses found in the plain text, and puts back every link span the HTML already
		 * carried at its original range.
		 */
		public static Spanned addLinksHtmlAware(String html) {
			final Spanned text = Html.fromHtml(html);
			// remember the positions of the URLSpans coming from the HTML
			int end = text.length();
			final URLSpan[] oldSpans = text.getSpans(0, end, URLSpan.class);
			final List<Pair<Integer, Integer>> indicesList = new ArrayList<Pair<Integer, Integer>>();
			for (final URLSpan span : oldSpans) {
				indicesList.add(new Pair<Integer, Integer>(text
						.getSpanStart(span), text.getSpanEnd(span)));
			}

			// cast var to Spannable so setSpan method below won't complain
			final Spannable sp = (Spannable) text;

			// Linkify the Spannable; this drops the URLSpans from the HTML,
			// so they are restored below
			Linkify.addLinks(sp, Linkify.ALL);
			// set the indices for the restored spans to be equal
			// to those of the old spans
			for (int i = 0; i < oldSpans.length; i++) {
				sp.setSpan(oldSpans[i], indicesList.get(i).first,
						indicesList.get(i).second,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return text; // now has links created from those of the original HTML
							// as well as any that were added by Linkify.addLinks
		}
	}

	private void initData(List<Skill> skillList) {
		// A null list leaves both structures empty, so the adapter shows no rows.
		if (skillList == null)
			return;
		for (Skill skill : skillList) {
			// The first SkillType object seen for an id is the one listed and named in the header;
			// later skills' type objects only decide grouping by id.
			SkillType skillType = skill.getSkillType();
			// Skills with no type, or whose type id is empty, are left out of every section.
			if (skillType == null || skillType.getId().equals("")) {
				continue;
			}

			// CHECK IF THE SKILL TYPE EXISTED OR NOT
			if (!skillTypeMap.containsKey(skillType.getId())) {
				// IF THE SKILL TYPE IS NOT EXISTED YET
				skillTypeMap.put(skillType.getId(), new ArrayList<Skill>());

				// ADD THE SKILL TYPE TO THE LIST, KEEP ITS SORT ORDER
				int j = 0;
				// The new type goes before the first listed type whose rank is strictly higher, so
				// equal ranks keep arrival order. With ranks 1 and 3 listed, rank 2 lands at index
				// 1 and a second 3 goes after the first. Ranks must parse as integers or parseInt
				// throws NumberFormatException.
				for (; j < skillTypeList.size(); j++) {
					int rank = Integer.parseInt(skillTypeList.get(j).getRank());
					if (Integer.parseInt(skillType.getRank()) < rank) {
						skillTypeList.add(j, skillType);
						break;
					}
				}
				// NEXT TO THE LAST ITEM
				if (j == skillTypeList.size()) {
					skillTypeList.add(skillType);
				}
			}

			// ADD THE SKILL TO THE LIST
			List<Skill> skills = skillTypeMap.get(skillType.getId());
			// Same strict-less-than insertion for skills inside their section, so skills of equal
			// rank keep the input order.
			int j = 0;
			for (; j < skills.size(); j++) {
				int rank = Integer.parseInt(skills.get(j).getRank());
				if (Integer.parseInt(skill.getRank()) < rank) {
					skills.add(j, skill);
					break;
				}
			}
			if (j == skills.size()) {
				skills.add(skill);
			}
		}
	}
}
