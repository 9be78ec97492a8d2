/*
 * Holds one user's profile as plain mutable fields with getters and setters, plus static string
 * constants that give server endpoint addresses. An instance starts with empty strings, -1 for
 * userId and active, and 0 for userType. The seven-argument constructor fills the account fields
 * and leaves the profile fields at those defaults. Implementing Serializable lets an instance be
 * written out with its instance fields; the static constants are not part of that form.
 */
package com.ralritia.physioonline;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape; adding, removing
 * or retyping a field changes it, and data serialized under the earlier shape then fails to
 * deserialize with InvalidClassException.
 */
public class User implements Serializable {


    /**
     * The endpoint constants are static and final, so they belong to the class and are never
     * serialized with an instance. Most point at scripts under one host's app path;
     * send_reset_mail_url, set_appointment_url and send_mail point at a second host.
     */
    public static final String login_user_url = "http://api.example/app/user_login.php";
    public static final String login_fb_user_url = "http://api.example/app/user_fb_login.php";
    public static final String logout_qr_url = "http://api.example/app/logout_qr.php";
    public static final String get_members_list_url = "http://api.example/app/get_members.php";
    public static final String get_Discussions_list_url = "http://api.example/app/get_discussions_list.php";
    public static final String get_Gallery_list_url = "http://api.example/app/get_gallery_list.php";
    public static final String set_status_url = "http://api.example/app/set_status.php";
    public static final String profile_by_id_url = "http://api.example/app/profile_by_id.php";
    public static final String get_last_disc_url = "http://api.example/app/get_last_disc.php";
    public static final String get_discussion_by_id_url = "http://api.example/app/get_discussion_by_id.php";
    public static final String get_comments_list_url = "http://api.example/app/get_comments_list.php";
    public static final String get_chat_url = "http://api.example/app/get_chat.php";
    public static final String send_message_url = "http://api.example/app/send_message.php";
    public static final String get_chat_notify_url = "http://api.example/app/get_chat_notify.php";

    public static final String get_discussion_notify_url = "http://api.example/app/get_discussion_notify.php";
    public static final String get_chat_user_notify_url = "http://api.example/app/get_chat_user_notify.php";
    public static final String reset_pass_url = "http://api.example/app/reset_pass.php";
    public static final String update_profile_url = "http://api.example/app/update_profile.php";
    public static final String submit_comment_url = "http://api.example/app/submit_comment.php";
    public static final String get_user_level_url = "http://api.example/app/get_user_level.php";
    public static final String set_online_status_url = "http://api.example/app/set_online_status.php";
    /**
     * The path of set_active_list_url is the set_activate script.
     */
    public static final String set_active_list_url = "http://api.example/app/set_activate.php";
    public static final String get_search_url = "http://api.example/app/search.php";
    public static final String insert_user_url = "http://api.example/app/insert_user.php";
    public static final String insert_pic_url = "http://api.example/app/insert_pic.php";
    public static final String insert_qr_url = "http://api.example/app/insert_qr.php";
    public static final String send_file_message_url = "http://api.example/app/send_file_message.php";
    public static final String get_online_members_url = "http://api.example/app/get_online_members.php";
    public static final String get_agenda_url = "http://api.example/app/get_agenda.php";
    public static final String search_members_url = "http://api.example/app/search_members.php";
    public static final String send_reset_mail_url = "http://portal.example/send_reset_mail.php";
    public static final String delete_discussion_byid_url = "http://api.example/app/delete_discussion_byid.php";
    /**
     * upload_discussion and upload_gallery hold the insert_discussion and insert_gallery scripts;
     * unlike most constants here, their names lack the _url suffix.
     */
    public static final String upload_discussion = "http://api.example/app/insert_discussion.php";
    public static final String get_news_list_url = "http://api.example/app/get_news_list.php";
    public static final String upload_gallery = "http://api.example/app/insert_gallery.php";
    public static final String set_appointment_url = "http://portal.example/insert_appointment.php";
    public static final String mail_signup = "http://api.example/app/mail_signup.php";
    public static final String send_mail = "http://portal.example/send_mail.php";
    public static final String mail_document = "http://api.example/app/mail_document.php";
    public static final String get_appointments_url = "http://api.example/app/get_appoirntments.php";
    /**
     * The path of get_idf_list_url is the get_videos script.
     */
    public static final String get_idf_list_url = "http://api.example/app/get_videos.php";
    public static final String get_guidelines_list_url = "http://api.example/app/get_guidelines_list.php";
    public static final String add_address_url = "http://api.example/app/insert_address.php";
    public static final String get_address_list_url = "http://api.example/app/get_address_list.php";
    public static final String delete_address_url = "http://api.example/app/delete_address.php";
    public static final String get_questions_list_url = "http://api.example/app/get_questions_list.php";
    public static final String get_textbook_list_url = "http://api.example/app/get_textbook_list.php";
    public static final String get_survey_list_url = "http://api.example/app/get_survey_list.php";
    public static final String get_prepare_list_url = "http://api.example/app/get_prepare_list.php";
    public static final String get_my_discussion_list_url = "http://api.example/app/get_my_discussion_list.php";
    public static final String sumit_survey_url = "http://api.example/app/sumit_survey.php";
    public static final String get_survey_report_url = "http://api.example/app/get_survey_report.php";

    /**
     * Profile fields default to empty strings, so the getters return a non-null value unless a
     * setter or the constructor was given null. The fields have package access, so classes in this
     * package can read or change them directly, without the setters.
     */
    String userLastName = "";
    String cnin = "";
    String pmdc = "";
    String dob = "";
    String rating = "";
    /**
     * Starts at -1 and keeps that value until setActive is called; neither constructor sets it.
     */
    int active = -1;

    /**
     * Starts at -1 and is replaced only by the seven-argument constructor or by setUserId.
     */
    int userId = -1;
    String userName = "";
    String userEmail = "";
    String userPassword = "";
    /**
     * Filled only by the seven-argument constructor; no getter or setter exists for it, so only
     * code in this package can read it.
     */
    String mConfirmPassword = "";
    String phone = "";
    /**
     * Stays 0 when the no-argument constructor is used and setUserType is never called.
     */
    int userType = 0;
    String address = "";
    String subject = "";
    String gender = "";
    String intro = "";
    String speciality = "";
    String pic = "";
    /**
     * Leaves every field at its declared default; callers fill it in through the setters.
     */
    public User() {

    }

    /**
     * Copies the seven arguments straight into their fields with no checks, so null, empty or
     * non-matching password values are stored as given; all other fields keep their defaults.
     */
    public User(int id, String name, String email, String password, String confirmPassword, String phone, int userType){
        this.userId = id;
        this.userName = name;
        this.userEmail = email;
        this.userPassword = password;
        this.mConfirmPassword = confirmPassword;
        this.phone = phone;
        this.userType = userType;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getCnin() {
        return cnin;
    }

    public void setCnin(String cnin) {
        this.cnin = cnin;
    }

    public String getPmdc() {
        return pmdc;
    }

    public void setPmdc(String pmdc) {
        this.pmdc = pmdc;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }


    public String getPhone() {
        return phone;
    }

    /**
     * The parameter is named mPhone, but it sets the phone field, which is the value getPhone
     * returns.
     */
    public void setPhone(String mPhone) {
        this.phone = mPhone;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * The getters for gender, intro, speciality and pic are grouped here, with their setters
     * further down; each returns the stored string unchanged.
     */
    public String getGender() {
        return gender;
    }

    public String getIntro() {
        return intro;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getPic() {
        return pic;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }


}
