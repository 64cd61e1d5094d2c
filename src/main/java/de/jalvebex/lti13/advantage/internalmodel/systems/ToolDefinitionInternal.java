/*
 * Serializable tool definition that ignores unknown JSON properties; the one-argument constructor
 * sets only the tool id, through the parent's setter.
 */
package de.jalvebex.lti13.advantage.internalmodel.systems;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.jalvebex.lti13.lti13models.model.lti.gateway.Lti13ToolDefinition;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ToolDefinitionInternal extends Lti13ToolDefinition implements Serializable {

	public ToolDefinitionInternal(){

	}

	public ToolDefinitionInternal(String toolId){
		super.setToolId(toolId);
	}

}
