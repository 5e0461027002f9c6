package com.rentetia.tec.retrofit.response

/**
 * An entry of APIService.getInstructions. No field of it is read by the app.
 */
class InstructionResponse
