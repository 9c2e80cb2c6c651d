/*
 * Declares no fields of its own and carries only the inherited id.
 */
package com.youku.app.wanju.db.model;

public class InteractInfo extends DBObject {
}
