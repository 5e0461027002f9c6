/*
 * Holds a user's profile as mutable fields for Java serialization, each starting as null, zero,
 * false or an empty string until set.
 */
package com.rentetia.tec.model

import java.io.Serializable

/**
 * No serialVersionUID is declared, so the default one is derived from the class shape, and adding,
 * removing or renaming fields stops earlier serialized copies from being read.
 */
class OldUser: Serializable{
    var salutation:Int = 0
    var first_name:String? = null
    var last_name:String? = null
    var company_name:String? = null
    var company_name_local:String? = null
    var title:String? = null
    var mobile_phone:String? = null
    var office_extension:String? = null
    var city_id:Int = 0
    var location:String? = null
    var location_id: Int = 0
    var email:String? = null
    var avatar_path:String? = null
    var avatar_content_type:String? = null
    var name:String? = null
    var language:String? = null
    var is_asked_tec_client:Boolean? = null

    var authentication_agent_user_id: String? = null
    var is_email_opt_out:Boolean = false
    var is_claim_tec_client:Boolean? = null

    var client_id_tec_tac: String? = null
    var contact_id_tec_tac: String? = null
    var location_id_tec_tac: String = ""
    var email_tec_tac: String? = null
}
