/*
 * Gathers compile-time build switches with integer codes for device types, recorded sound types,
 * profiles, sounds, engines and handler messages, plus font, screen, database and licence
 * settings. Classes implement this interface to use the names unqualified, as DlgGetImageLoad
 * does.
 */
package com.uc.prjcmn;

public interface PRJCONST
{
	
	static	final boolean		IsBabyCryingVersion = true;
	static	final boolean		IsInternetVersion = true;
	
	static	final boolean		IsTestVersion = false;
	static	final boolean		IsReleaseVersion = true;
	
	static	final boolean		IsUniversalEngine = false;
	
	/**
	 * Always false as written, because its left operand is the literal false; both operands would
	 * have to be true for it to become true.
	 */
	static	final boolean		IsIgnoreExpiration = false&&IsTestVersion;
	
	static	final String		NAME_WORK_IMAGE		=	"img_work";
	
	/**
	 * Matches the number of DEAF_ codes below, which run from 0 to 11 with no gaps, so each code
	 * can index an array of this length.
	 */
	static final int   DEAF_TYPE_CNT				= 12;
	static final int   DEAF_BELLMAN 				= 0;
	static final int   DEAF_BYRON_BYRON				= 1;
	static final int   DEAF_BYRON_BYRONPLUGIN		= 2;
	static final int   DEAF_FRIEDLAND_LIBRA 		= 3;
	static final int   DEAF_FRIEDLAND_EVO			= 4;
	static final int   DEAF_FRIEDLAND_PLUGIN 		= 5;
	static final int   DEAF_GREENBROOK_GREENBROOK   = 6;
	static final int   DEAF_ECHO_ECHOCHIME			= 7;
	static final int   DEAF_GEEMARK_CL1				= 8;
	static final int   DEAF_GEEMARK_CL2				= 9;
	static final int   DEAF_GEEMARK_AMPLICALL		= 10;
	static final int   DEAF_AMPLICOM_AMPLICOM		= 11;
	
	/**
	 * Marks an unset coordinate; -999.0 lies outside the valid latitude and longitude ranges, so
	 * it cannot be taken for a real position.
	 */
	static final double 	INVALID_LOCATION_VALUE = -999.0;

	static final int   REC_SOUND_TYPE_DOORBELL 	= 	0;
	static final int   REC_SOUND_TYPE_BACKDOORBELL	= 1;
	static final int   REC_SOUND_TYPE_SMOKEALARM	= 2;
	static final int   REC_SOUND_TYPE_LINEPHONE		= 3;
    static final int   REC_SOUND_TYPE_INTERCOM 		= 4;
    static final int   REC_SOUND_TYPE_CO2			= 5;
	static final int   REC_SOUND_TYPE_ALARMCLOCK	= 6;
	static final int   REC_SOUND_TYPE_THEFTALARM	= 7;
	static final int   REC_SOUND_TYPE_MICROWAVE		= 8;

	/**
	 * Number of REC_SOUND_TYPE_ codes, which run from 0 to 8, so it can serve as an array length
	 * or loop bound.
	 */
	static final int   REC_SOUND_TYPE_CNT	=	9;



	static final int   PROFILE_MODE_HOME 	= 0;
	static final int   PROFILE_MODE_OFFICE 	= 1;
	static final int   PROFILE_MODE_DRIVE 	= 2;
	static final int   PROFILE_MODE_WALK 	= 3;


	static final int   SOUND_GENERAL 	= 0;

	static final int   SOUND_DINGDONG 	= 1;
	static final int   SOUND_METABELL 	= 2;
	static final int   SOUND_BUZZER 	= 3;
	static final int   SOUND_MELODY 	= 4;

	static final int UNIVERSAL_ENGINE_BABYCRYING 	= 0;
	static final int UNIVERSAL_ENGINE_SMOKEALARM 	= 1;
	static final int UNIVERSAL_ENGINE_CO2 			= 2;
	/**
	 * Number of UNIVERSAL_ENGINE_ codes, which run from 0 to 2.
	 */
	static final int UNIVERSAL_ENGINE_CNT 			= 3;


	static final int   FIX_FALSE_ALARM 	= 0;
	static final int   FIX_MISSING_ALARM 	= 1;


	/**
	 * These message values are kept well apart from the HMSG_ values 100 to 104, so the two groups
	 * cannot collide.
	 */
	static final int   RECORDING_PROGRESS 	= 30000;
	static final int   RECORD_STOPPED 	= 30001;

	static  final  int   MAX_FIRE_SOUND_CNT = 50;

	static final int  ADDRESS_TYPE_HOME =	0;
	static final int  ADDRESS_TYPE_OFFICE =	1;


	static  final  int DLG_TAKE_IMAGE = 1001;



	static final  int    HMSG_CONFIRM = 100;
	static final  int    HMSG_HTTPREQ_ERROR = 101;
	static final  int    HMSG_NETWORK_DISCONNECT = 102;
	static final  int    HMSG_THREAD_FAIL = 103;
	static final  int    HMSG_THREAD_OK = 104;
	
	static final  String FONT_OpenSans		= "OpenSans-Light.ttf";
	static final  String FONT_OpenSansBold	= "OpenSans-Bold.ttf";
	
	
	static final	int		UI_LIST_ITEM_TYPE_1	= 0;
	static final	int		UI_LIST_ITEM_TYPE_2 = 1;

//======================================================================================
//	SCREEN PROFILE
//======================================================================================
	static  final  int   SCREEN_WIDTH			= 720,	SCREEN_HEIGHT			= 1280,	SCREEN_DPI = 320;

//======================================================================================
//	package
//======================================================================================
	static final   int   DB_VERSION = 2;
	
//======================================================================================
//	general data
//======================================================================================
	//	for license
	//=========================
	static   final int    FREE_USE_DAYS	= 5;
}
