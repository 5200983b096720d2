/*
 * Enumerates shopping categories, each with a numeric id, a lowercase key and a display title.
 * getCategory maps an id back to its constant and returns ALL for any id outside 1 to 13.
 */
package com.ixvira.fftm.model.enums;

/**
 * 分类枚举
 */
public enum Category{

	/**
	 * ALL's id of -1 has no case of its own in getCategory and is reached only through the default
	 * branch, so getCategory(-1) and getCategory(0) both return ALL.
	 */
	ALL(-1,"all","便宜购"),
	
	HOME(1,"home","居家"),
	FOOD(2,"food","美食"),
	MAKEUP(3,"makeup","美妆"),
	MATERNAL_CHILD(4,"maternal_child","母婴"),
	MEN(5,"men","男装"),
	SUIT(6,"suit","女装"),
	ACC(7,"acc","配饰"),
	OTHER(8,"other","其他"),
	DIGITAL(9,"digital","数码电器"),
	SHOE_BAG(10,"shoe_bag","鞋包"),
	NINE(11,"nine","9.9包邮"),
	SPECIALTY(12,"specialty","特产"),
	OUTDOORS(13,"outdoors","文体户外"),
	
	/**
	 * NONE has a null name and title and is never returned by getCategory; passing its id -291
	 * there also yields ALL.
	 */
	NONE(-291,null,null);
	
	public int id;
	public String name,title;
	
	Category(int id,String name,String title){
		this.id = id;
		this.name = name;
		this.title = title;
	}
	
	public static Category getCategory(int id){
		Category category;
		switch (id) {
			case 1:
				category = HOME;
				break;
			case 2:
				category = FOOD;
				break;
			case 3:
				category = MAKEUP;
				break;
			case 4:
				category = MATERNAL_CHILD;
				break;
			case 5:
				category = MEN;
				break;
			case 6:
				category = SUIT;
				break;
			case 7:
				category = ACC;
				break;
			case 8:
				category = OTHER;
				break;
			case 9:
				category = DIGITAL;
				break;
			case 10:
				category = SHOE_BAG;
				break;
			case 11:
				category = NINE;
				break;
			case 12:
				category = SPECIALTY;
				break;
			case 13:
				category = OUTDOORS;
				break;
			default:
				category = ALL;
				break;
		}
		
		return category;
	}
}
