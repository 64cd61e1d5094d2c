/*
 * Describes a node by its label, primary key value and key property name.
 */
package de.jalvebex.groupservice.model.node;

import java.io.Serializable;

public interface NodeIf extends Serializable {

    String getNodeLabel();

    Object getPrimaryKey();

    String getPrimaryKeyPropertyName();
}
