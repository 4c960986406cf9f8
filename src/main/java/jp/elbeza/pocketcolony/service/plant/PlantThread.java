/*
 * Runs one plant RPC on its own thread, chosen by the module path given to the constructor. The
 * six MODULE_ constants name the plant endpoints. run compares moduleName with each constant and
 * calls the matching private builder. Each builder copies the keys its endpoint needs from the
 * inherited parameter map into a fresh map, adds moduleName, and posts it to getUrl. The reply is
 * bound into PlantM or one of its nested types, and a moduleName matching no constant makes run
 * return without sending anything.
 */
package jp.elbeza.pocketcolony.service.plant;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

/**
 * 植物系のサービスを扱うクラス。
 * 
 */
public class PlantThread extends PocketColonyThread {

	/** 植物情報を取得するモジュール */
	public static final String MODULE_PLANT_SET_INFO = "/rpc/plant/setinfo";
	/** 植物を植えるモジュール */
	public static final String MODULE_PLANT_PLANTING = "/rpc/plant/planting";
	/** 成長力を与えるモジュール */
	public static final String MODULE_PLANT_GROWPOWER = "/rpc/plant/growpower";
	/** 収穫のモジュール */
	public static final String MODULE_PLANT_CROP = "/rpc/plant/crop";
	/** 植物を削除するモジュール */
	public static final String MODULE_PLANT_DELETE = "/rpc/plant/delete";
	/** 毒消しなどを使うモジュール */
	public static final String MODULE_PLANT_ENCHANT = "/rpc/plant/enchant";

	
	/**
	 * The module path should be one of the MODULE_ constants. The builders read their inputs from
	 * the inherited parameter map, so those entries must be in place before the thread runs.
	 */
	public PlantThread(String moduleName) {
		super();
		this.moduleName = moduleName;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// equals is called on the constant, so a null moduleName falls through every branch
		// instead of throwing.
		if (MODULE_PLANT_SET_INFO.equals(moduleName)){
			this.plantInfo();
		}else if (MODULE_PLANT_PLANTING.equals(moduleName)){
			this.planting();
		}else if (MODULE_PLANT_GROWPOWER.equals(moduleName)){
			this.growpower();
		}else if (MODULE_PLANT_CROP.equals(moduleName)){
			this.crop();
		}else if (MODULE_PLANT_DELETE.equals(moduleName)){
			this.delete();
		}else if (MODULE_PLANT_ENCHANT.equals(moduleName)){
			this.enchant();
		}
	}

	/**
	 * 植物をセットする情報を取得します。
	 * 
	 */
	private void plantInfo(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", this.moduleName);
		// Fetching plant info needs only the owner's member id.
		params.put("ownermid", this.parameter.get("ownermid"));

		super.postRpcData(super.getUrl(), params, PlantM.class);
	}

	/**
	 * 植物を植えます。
	 * 
	 */
	private void planting(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", this.moduleName);
		// Planting sends the item number plus the three grid coordinates where the plant goes.
		params.put("itemno", this.parameter.get("itemno"));
		params.put("gridx", this.parameter.get("gridx"));
		params.put("gridy", this.parameter.get("gridy"));
		params.put("gridz", this.parameter.get("gridz"));

		// The reply is bound to Planting, whose Data carries the seq assigned to the new plant.
		super.postRpcData(super.getUrl(), params, PlantM.Planting.class);
	}

	/**
	 * 植物に成長力を与えます。
	 * 
	 */
	private void growpower(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", this.moduleName);
		params.put("itemno", this.parameter.get("itemno"));
		// The seq picks out which placed plant receives the growth power.
		params.put("seq", this.parameter.get("seq"));

		super.postRpcData(super.getUrl(), params, PlantM.Growpower.class);
	}

	/**
	 * 植物の収穫をします。
	 * 
	 */
	private void crop(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", this.moduleName);
		params.put("itemno", this.parameter.get("itemno"));
		params.put("seq", this.parameter.get("seq"));

		// Crop replies carry the reward and the harvested item's details, including whether a rare
		// result was hit.
		super.postRpcData(super.getUrl(), params, PlantM.Crop.class);
	}

	/**
	 * 植物を削除します。
	 * 
	 */
	private void delete(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", this.moduleName);
		// Deleting needs only the plant's seq, and the reply is bound to the outer PlantM shape.
		params.put("seq", this.parameter.get("seq"));

		super.postRpcData(super.getUrl(), params, PlantM.class);
	}

	/**
	 * 毒消しなどを使用します。
	 * 
	 */
	private void enchant(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", this.moduleName);
		params.put("seq", this.parameter.get("seq"));
		// actionno tells the server which enchant action to apply to the plant given by seq.
		params.put("actionno", this.parameter.get("actionno"));

		// Enchant reuses the Growpower reply shape, so it returns powertime, bonustime and
		// can_present just as growpower does.
		super.postRpcData(super.getUrl(), params, PlantM.Growpower.class);
	}

}
