/*
 * Stand-in for AndEngine's IEntity, written from this project's calls: the type that modifier
 * listeners receive and detachChild takes. Entity is its only implementation.
 */
package org.andengine.entity;

public interface IEntity {
}
