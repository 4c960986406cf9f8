/*
 * Describes one step of an inner link move: moveType names the kind of move, and p carries its
 * single integer argument, which reads 0 when none is set.
 */
package jp.elbeza.pocketcolony.service.common;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * インナーリンクの移動一件（移動の種類とその値）。ServiceHelper.moveInnerLink が順に処理する。
 */
public class MoveLinkM extends ColonyBindResultModel {

	private static final long serialVersionUID = 5113862935001784123L;

	/** "warpto", "planetmid", "roommid", "shoptop", ... */
	public String moveType;

	/** 移動先の値（惑星タイプ、mid、ページ番号など） */
	public int p;
}
