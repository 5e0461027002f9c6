package com.rentetia.tec.ui.activities

/**
 * The help desk, opened by the "notification" button of the CommunitySearchView header (Home,
 * Bookings, Events, Profile, More). The app's help desk is the list of services a member can send a
 * request about (the speed dial's "help desk" and the "helpdesk" deep link open the same list), so
 * this screen is ServiceRequestActivity: each service opens ServiceRequestDirectMessageActivity with
 * the service as the subject.
 */
class HelpDeskActivity : ServiceRequestActivity()
