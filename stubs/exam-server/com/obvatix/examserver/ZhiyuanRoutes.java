/*
 * Part of the exam centre stand-in server: the routes of the volunteer-application (zhiyuan) module.
 */
package com.obvatix.examserver;

class ZhiyuanRoutes {

	static void register(ExamServer server) {
	}
}
