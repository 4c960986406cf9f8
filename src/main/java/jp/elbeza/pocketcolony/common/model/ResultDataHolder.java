/*
 * Hands back whatever the subclass's resultData returns through one unchecked cast, so a wrong
 * target type fails with ClassCastException where the caller assigns it.
 */
package jp.elbeza.pocketcolony.common.model;

/**
 * Gives JsonResultModel a getResultData that callers assign to the model type they expect, also
 * through a raw JsonResultModel (a raw type erases only the members its own class declares).
 */
abstract class ResultDataHolder {

	abstract Object resultData();

	@SuppressWarnings("unchecked")
	public <R> R getResultData() {
		return (R) resultData();
	}
}
