/*
 * Stand-in for AndEngine's VertexBufferObjectManager, written from this project's calls. Nothing
 * is rendered, so it holds nothing; entities only take it in their constructors.
 */
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
