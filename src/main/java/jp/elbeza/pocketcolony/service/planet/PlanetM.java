package jp.elbeza.pocketcolony.service.planet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.startup.DonaPremiumM;
import jp.elbeza.pocketcolony.service.userinfo.AvatarM;

/**
 * Planet screen response. Also holds the nested models that the planet RPCs bind their results to.
 */
public class PlanetM extends ColonyBindResultModel {

	private static final long serialVersionUID = -9094878421601434199L;
	
	public AvatarM myAvatar;
	public BadgeM badge;
	public boolean experienceyn;
	public AvatarM targetAvatar; 
	public int targetMid;
	public DonaPremiumM donaPremium; 
	public TargetPlanetInfo targetPlanetInfo;
	public TargetPlanetImage targetPlanetImage; 
	
	// 값은 "아이템번호_아이템타입" 형식
	public static UpdateModel getUpdateModel(Map<String, String> map) {
		// A null map gives a null model, so callers must check the result before reading items.
		if (map == null) {
			return null;
		}
		UpdateModel model = new UpdateModel();
		model.items = new UpdateModel.UpdateItem[map.size()];
		int index = 0;
		// Keys are never read. Only the values are used, in the map's iteration order.
		for (String key : map.keySet()) {
			String value = map.get(key);
			// An entry with a null value is skipped and does not advance index.
			if (value == null) {
				continue;
			}
			// Each value needs an underscore after a numeric prefix, otherwise parts[1] or
			// parseInt throws. "1203_ab" gives itemno 1203 and itemtype "ab". For "12_a_b" only
			// "a" is kept.
			String[] parts = value.split("_");
			// UpdateItem is a non-static inner class, so it has to be created through the
			// enclosing model instance.
			model.items[index] = model.new UpdateItem();
			model.items[index].itemno = Integer.parseInt(parts[0]);
			model.items[index].itemtype = parts[1];
			index++;
		}
		if (index < model.items.length) {
			model.items = Arrays.copyOf(model.items, index);
		}
		return model;
	}
	
	/**
	 * addCoordi takes its items in this array form.
	 */
	public static class UpdateModel {
		public UpdateItem[] items;
		
		public class UpdateItem {
			public int itemno;
			public String itemtype;
		}
	}
	
	public static class PlanetItem extends ColonyBindResultModel
	{
		private static final long serialVersionUID = -6617898545578198773L;
		public String itemtype;
		public int itemno;
		public int pngchksum;
		public int cbfchksum;
	}
	
	public static class CoordiInfo extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -2817614317104174993L;
		
		public int cnt; //현재 등록된 수량
		public int coordicnt;
		public int freecnt; //기본 제공 수량
		public int maxcnt; //등록 가능 최대 수량
		public int maxfreecnt;
		public int price; //구매가격 - 도나
	}
	
	public static class CoordiList extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 7145245089884182562L;
		
		public int rowcnt;
		public int rowno;
		public String order;
		public int coordicnt;
		public ArrayList<CoordiThumb> coordinatelist;
	}
	
	public static class CoordiDetail extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -5453051932049978048L;
		
		public boolean validyn;
		public ArrayList<PlanetItem> items;
	}
	
	public static class CoordiThumb extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -2114994266549993209L;
		
		public int coordseq;
		public String photopath;
	}

	public static class TargetPlanetInfo extends ColonyBindResultModel
	{
		private static final long serialVersionUID = -8828778089719500852L;

		public int mid;
		public String nickname;
		public String useyn;
		public int exp;
		public String usertype;
		public boolean isMyColony; //내 콜로니인지 여부
		public boolean isFirst; //첫 행성인지 여부
		public String friendyn; //친구여부
		public ArrayList<PlanetItem> planetsetlist;//행성 기본 아이템
		public String profile; //자기 소개
		public int leftwatercnt; //남은 물주기 가능 횟수
		public boolean canwater; //물주기 가능 여부
		public boolean canreset;//초기화 가능 여부
		public boolean canharvest; //열매 따기 가능 여부
		public long epochtime;
		public String invitecode; //친추코드
		public int wateringdonacost; //물주기 위해 지불할 도나 수
		public int bbscatid;
		public String bbscatnm;
		public TreeInfo treeinfo;
		public int starsignid; //별자리ID
		public String starsignname; //별자리 이름
	}
	
	public static class TargetPlanetImage extends ColonyBindResultModel
	{
		private static final long serialVersionUID = 990480700275748722L;

		public ArrayList<PlanetItem> planetsetlist; //행성 기본 아이템
	}
	
	public static class TreeInfo extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 317108336376545180L;
		
		public int treeitemno; //나무 아이템
		public int treeitemseq;
		public String treeitemname; //나무 이름
		public int treepngchksum;
		public int lv; //나무 현재 레벨
		public int maxlv;
		public int exp; //나무 현재 경험치
		public int expmin; //해당 진화 단계의 최소치
		public int expmax; //해당 진화 단계의 최대치
		public String fooditemtype;//열매 아이템 타입
		public int fooditemno; //열매 번호
		public String fooditemname; //열매 이름
		public int foodlimit; //타입별 보유 최대치
		public int foodcnt; //열매 현재 보유 개수
		public boolean specialfood; //특수 아이템 여부
		public int hours;
		public int minutes;
		
		public int maxdonawateringcnt; //허용된 최대 도나 물주기 횟수
		public int remaindonawateringcnt; //일일 남은 도나 물주기 가능 횟수
		public String  lastchecktime;
	}
	
	public static class ResetTreeInfo extends ColonyBindResultModel {

		private static final long serialVersionUID = 816126494250046054L;

		public int mid;
		public long create_time;

		public long harvest_time; //열매 딸 수 있는 시간
		public long update_time; 


		public int item_no; //나무 번호
		public int item_seq;

		public int item_exp; //나무 exp
		public int lv; //나무 lv

		public int food_item_no; //열매 번호
		public int food_item_type_no; //열매 종류
		public int food_cnt; //열매 개수

		public long last_check_time; //마지막 확인 시간


		public int wateringdonacost; //물주기 위해 지불할 도나 수
		public boolean canwater; //물주기 가능 여부
		public boolean canharvest; //열매 따기 가능 여부
		public boolean canreset;//초기화 가능 여부
		public int maxdonawateringcnt; //허용된 최대 도나 물주기 횟수
		public int remaindonawateringcnt; //일일 남은 도나 물주기 가능 횟수
		public int leftwatercnt; //남은 물주기 가능 횟수
	}

	public static class GetTreeFood extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 5516689631316176275L;
		
		public int rewarddona;
		public Data data;
		
		public static class Recipe extends ColonyBindResultModel {
			
			private static final long serialVersionUID = 7388521132247817671L;
			
			public String on;
			public String smg;
		}
		
		public static class Data extends ColonyBindResultModel {
			
			public Recipe recipe;
			public boolean firstharvest;
			
			public int hours;
			public int minutes;
			
			public int bbscatid;
			public String bbscatnm;
			
			public int usefoodcnt;
			public int leftfoodcnt;
			
			public int treelv;
			
			
			private static final long serialVersionUID = -3096236537876515613L;
			
		}

	}
	
	public static class GiveWater extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -5085395533080613398L;

		public int rewarddona; // 도나가 보상으로 주어졌다면 해당 도나갯수
		public int foodbeartimes; //열매수확을 해야 할 시점
		/**
		 * Read data only when foodbeartimes is above 0.
		 */
		public Data data; //foodbeartimes가 0보다 크면 열매가 생겼으므로 값이 정상적임.
		public boolean iswatered; //true인 경우 물 뿌림이 성공적인 케이스임. 이때 rewarddona가 있으면 보상 지급
		
		public int wateringdonacost; //물주기 위해 지불할 도나 수
		public boolean canwater; //물주기 가능 여부
		public boolean canharvest; //열매 따기 가능 여부
		public boolean canreset;//초기화 가능 여부
		public int maxdonawateringcnt; //허용된 최대 도나 물주기 횟수
		public int remaindonawateringcnt; //일일 남은 도나 물주기 가능 횟수
		public int leftwatercnt; //남은 물주기 가능 횟수
		
		public static class Data extends ColonyBindResultModel {
			
			public int getfooditemno;
			public String getfooditemname;
			public String getfooditemtype;
			public boolean specialfood;
			public int getfoodlimit; //타입별 보유 최대치
			public int getfoodcnt; //수확하여 획득한 열매수
			public int foodcnt; //수확하여 획득한 열매수를 빼고 남은 열매수. 즉, 실제로 존재하는 열매수.
			public int expmin; //해당 진화 단계의 최소치
			public int expmax; //해당 진화 단계의 최대치
			public int itemseq; //나무 아이템 시퀀스 번호
			public int itemexp; //현재 exp
			public int fooditemno; //나무 열매 번호
			public String fooditemtype; //나무 열매 타입
			public int bbscatid;
			public String bbscatnm;
			public int lv; //나무 레벨
			public int ownermid;
			public long harvesttime;
			public int pngchksum;	

			private static final long serialVersionUID = -7675511790878603253L;

		}
		
	}
}
