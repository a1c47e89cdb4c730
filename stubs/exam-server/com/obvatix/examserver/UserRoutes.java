/*
 * Part of the exam centre stand-in server: the routes of the account and question screens.
 */
package com.obvatix.examserver;

class UserRoutes {

	static void register(ExamServer server) {
	}
}
