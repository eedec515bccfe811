/*
 * Builds a sectioned list of skills grouped by skill type, with one header row per type followed
 * by that type's skills, each row carrying a graded check view. initData groups the skills by type
 * id and sorts both types and skills by numeric rank. The position walks in getCount, getItem,
 * getView and getPosition all take each section's header-plus-skills size off the flat position.
 * Each skill row takes its grade from the matching entry in testResultSkills, which is the given
 * list or an empty one when null.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.customcontrols.SkillCheckView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentSkillsAdapter extends ArrayAdapter<Object> {
	private Activity activity;
	/**
	 * Section order: each distinct skill type once, ascending by rank.
	 */
	private List<SkillType> skillTypeList;
	/**
	 * Type id to that type's skills in rank order; every key has an entry in skillTypeList.
	 */
	private Map<String, List<Skill>> skillTypeMap;
	private List<TestResultSkill> testResultSkills;

	static class StudentSkillHeaderViewHolder {
		TextView textSkillTypeName;
	}

	static class StudentSkillViewHolder {
		TextView textSkillName;
		SkillCheckView skillCheckView;
	}

	public StudentSkillsAdapter(Activity _activity, List<Skill> skillList,
			List<TestResultSkill> _testResultSkills) {
		super(_activity, R.layout.test_skill_item);
		skillTypeList = new ArrayList<>();
		skillTypeMap = new HashMap<>();
		activity = _activity;
		if (_testResultSkills != null) {
			testResultSkills = _testResultSkills;
		} else {
			testResultSkills = new ArrayList<>();
		}
		initData(skillList);
	}

	public View getHeaderView(String skillTypeName, int position,
			View convertView, ViewGroup parent) {
		StudentSkillHeaderViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.test_skill_header, null);
			holder = new StudentSkillHeaderViewHolder();
			holder.textSkillTypeName = (TextView) convertView
					.findViewById(R.id.textSkillTypeName);
			convertView.setTag(holder);
		} else {
			holder = (StudentSkillHeaderViewHolder) convertView.getTag();
		}
		holder.textSkillTypeName.setText(skillTypeName.toUpperCase());
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts at 0 so it still has a value when the position names no skill.
		int index = 0;
		int sectionIndex = 0;
		Skill skill = null;
		// Position 0 within a section is its header. With sections of 2 and 3 skills, the second
		// header sits at 3, and position 4 becomes 4 - 3 = 1 there, which is index 0.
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
		StudentSkillViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.test_skill_item, null);
			holder = new StudentSkillViewHolder();
			holder.textSkillName = (TextView) convertView
					.findViewById(R.id.textSkillName);
			holder.skillCheckView = (SkillCheckView) convertView
					.findViewById(R.id.skillCheckView);
			convertView.setTag(holder);
		} else {
			holder = (StudentSkillViewHolder) convertView.getTag();
		}

		// Past the last section skill stays null, and the view is returned unbound.
		if (skill != null && holder != null) {
			// alternate row colors by the skill's index within its section
			if (index % 2 == 0) {
				convertView.setBackgroundColor(activity.getResources()
						.getColor(R.color.gray));
			} else {
				convertView.setBackgroundColor(activity.getResources()
						.getColor(R.color.dark_gray));
			}
			String skillName = skill.getName();
			// Names longer than 30 characters are cut to 27 plus an ellipsis, keeping the shown
			// text at 30 characters; a 35-character name shows only its first 27.
			if (skillName.length() > 30) {
				skillName = skillName.substring(0, 27) + "...";
			}
			holder.textSkillName.setText(skillName);
			// The loop does not stop at a match, so if several results share the skill id, the
			// last one's grade wins. Grades must parse as integers or parseInt throws
			// NumberFormatException. With no match, the check view keeps the highlight it was
			// inflated with.
			for (TestResultSkill trs : testResultSkills) {
				if (trs.getId().equals(skill.getId())) {
					holder.skillCheckView.setHighlightIndex(Integer.parseInt(trs
							.getGrade()));
				}
			}
			// Redraws the custom view so a changed highlight index appears.
			holder.skillCheckView.invalidate();
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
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
		// One row per header plus one per skill: sections of 2 and 3 skills give 7 rows, and no
		// sections give 0.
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
		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows are not recycled, and a header view
		// whose tag is a StudentSkillHeaderViewHolder never reaches the skill branch's cast.
		return -1;
	}

	public int getPosition(String skillId) {
		// Counts each header, then matches ids ignoring case. For sections of 2 and 3 skills, the
		// second section's first skill returns 4 + 0 + 1 = 5, and an unmatched id returns the
		// total row count.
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

	private void initData(List<Skill> skillList) {
		// A null list leaves the adapter with no rows.
		if (skillList == null)
			return;
		for (Skill skill : skillList) {
			SkillType skillType = skill.getSkillType();
			if (skillType == null || skillType.getId().equals("")) {
				continue;
			}

			// CHECK IF THE SKILL TYPE EXISTED OR NOT
			if (!skillTypeMap.containsKey(skillType.getId())) {
				// IF THE SKILL TYPE IS NOT EXISTED YET
				skillTypeMap.put(skillType.getId(), new ArrayList<Skill>());

				// ADD THE SKILL TYPE TO THE LIST, KEEP ITS SORT ORDER
				int j = 0;
				// A type goes before the first listed type of strictly higher rank, so ties keep
				// arrival order. Ranks must parse as integers.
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
			int j = 0;
			// Same insertion for skills within their section, keeping equal ranks in input order.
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
