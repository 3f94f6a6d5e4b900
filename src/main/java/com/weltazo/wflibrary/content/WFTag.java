/*
 * Serializable API type that exposes a tag only through its name.
 */
package com.weltazo.wflibrary.content;

import com.weltazo.wflibrary.api.Api;

import java.io.Serializable;

@Api
public interface WFTag extends Serializable {
	@Api
	String getName();
}
