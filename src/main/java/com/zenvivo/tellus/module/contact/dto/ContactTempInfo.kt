package com.zenvivo.tellus.module.contact.dto

/**
 * One phone contact while the system contacts are read: its display name and its numbers, joined
 * with ";" as they are found.
 */
class ContactTempInfo(val name: String, val mobs: StringBuffer)
