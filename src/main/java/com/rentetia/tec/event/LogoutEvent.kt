/*
 * An empty class with no properties, so only its type tells instances apart.
 */
package com.rentetia.tec.event

class LogoutEvent
