/*
 * Part of the exam centre stand-in server: the routes of the news, score, admission and college screens.
 */
package com.obvatix.examserver;

class QueryRoutes {

	static void register(ExamServer server) {
	}
}
