/*
 * Declares a subclass that adds no members of its own.
 */
package com.obberio.antitheftalarm.alarm;

public class PreferenceStore extends com.c.a.a.b_2 {
}
