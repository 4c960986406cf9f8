/*
 * Base class with no fields of its own; subclasses inherit the ignore-unknown binding rule and
 * Serializable, with serialVersionUID fixed at 1.
 */
package jp.elbeza.pocketcolony.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Base of the result models that Jackson binds from a response (public fields). Keys a model does
 * not name are skipped, and models are Serializable so screens can pass them in a Bundle.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColonyBindResultModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
