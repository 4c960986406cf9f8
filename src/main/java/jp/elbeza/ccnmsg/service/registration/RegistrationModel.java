package jp.elbeza.ccnmsg.service.registration;

/**
 * Input gathered during registration, held by COCO_Variables.getRegistrationData.
 */
public class RegistrationModel
{
}
