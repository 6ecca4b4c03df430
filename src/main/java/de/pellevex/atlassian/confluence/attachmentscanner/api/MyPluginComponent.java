/*
 * Declares a single method that returns a component name as a string.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.api;

public interface MyPluginComponent
{
    String getName();
}
