/*
 * Subclass of SkillsFragment adding only a static factory; it shows and behaves as SkillsFragment.
 */
package com.jieli.smartbox.ui.skills;

/**
 * 主界面的技能标签页：即SkillsFragment的界面（MainActivity以instanceof SkillsFragment识别它）
 */
public class YySkillsFragment extends SkillsFragment {

    public static YySkillsFragment newInstance() {
        return new YySkillsFragment();
    }
}
