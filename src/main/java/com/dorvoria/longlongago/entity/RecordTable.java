package com.dorvoria.longlongago.entity;

/**
 * A request to repeat later, e.g. a delete made offline (table RecordTable).
 */
public class RecordTable {

	public String recordId; // id
	public String interfaceName; // API function name
	public String jsonData; // request parameters as JSON
	public String userId; // user
	public String recordTime; // time

	public RecordTable() {

	}

	@Override
	public String toString() {
		return "RecordTable [recordId=" + recordId + ", interfaceName=" + interfaceName + ", jsonData="
				+ jsonData + ", userId=" + userId + ", recordTime=" + recordTime + "]";
	}

}
