/*
 * Skin lookup constants: MAIN, LOOKNOTE and ADDNOTE select a row of ICON, and the main_top_nav
 * values select a column, so ICON[LOOKNOTE][main_top_nav_add] is "looknote_top_nav_back".
 */
package com.sellarel.feifeinote.utils;

public interface Skin {
	int MAIN = 0;
	int LOOKNOTE = 1;
	int ADDNOTE = 2;
	
	int main_top_nav_bg = 0;
	int main_top_nav_add = 1;
	int main_top_nav_menu = 2;
	
	//listView
	int main_item_list_bg = 3;
	int main_item_grid_bg = 4;
	
	String[][] ICON = {
		{
			"main_top_nav_bg",
			"main_top_nav_add",
			"main_top_nav_menu",
			
		},
		{
			"looknote_top_nav_bg",
			"looknote_top_nav_back",
			"looknote_top_nav_option",
			
		},
		{
			"editnote_top_nav_bg",
			"editnote_top_nav_back",
			"editnote_top_nav_option",
		
		}
	};
}
