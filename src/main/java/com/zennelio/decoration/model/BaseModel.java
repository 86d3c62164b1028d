package com.zennelio.decoration.model;

import java.io.Serializable;

/**
 * The reply envelope shared by every model: "status", "message" and "data" as text. Serializable,
 * so a model can be handed on in a Bundle.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status;
	private String message;
	/**
	 * Starts as "", so callers may compare it even when a parser failed before setting it.
	 */
	private String data = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
